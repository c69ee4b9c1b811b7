/*
 * Wraps the app's ContentResolver with insert, query, update and delete helpers for tables of step
 * counts, temperature, glucose, heart rate, sleep, blood pressure, oxygen and body-composition
 * readings, plus locations, per-device settings, reminders, members, daily and weekly reports,
 * chat and leave messages, user info and push messages. One process-wide instance is created by
 * initialize(Context) and fetched with getInstance(). Every method passes straight through to the
 * resolver, and the class keeps no cache. Bulk adders turn bean lists into ContentValues arrays
 * for a single bulkInsert, and several single-row adders first look a row up by device id and then
 * update or insert. Query methods hand back open cursors that the caller must close. The two
 * step-count adders hold the only real logic: they derive per-span and per-day counters by
 * comparing each sample with the one before it.
 */
package com.dortemex.guardiancloud.healthdb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.DailyReport;
import com.dortemex.guardiancloud.bean.DataBg;
import com.dortemex.guardiancloud.bean.DataBp;
import com.dortemex.guardiancloud.bean.DataHr;
import com.dortemex.guardiancloud.bean.DataPe;
import com.dortemex.guardiancloud.bean.DataPos;
import com.dortemex.guardiancloud.bean.DataSl;
import com.dortemex.guardiancloud.bean.DataSpo2;
import com.dortemex.guardiancloud.bean.DataTe;
import com.dortemex.guardiancloud.bean.DataTodo;
import com.dortemex.guardiancloud.bean.DataWth;
import com.dortemex.guardiancloud.bean.LeaveMsg;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.PushMsg;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Single access point to the provider-backed tables. Its only state is the resolver and context
 * captured at construction, so any two instances behave the same.
 */
public class HealthControl {

	/**
	 * Set by initialize. getInstance returns null until initialize runs, and each later initialize
	 * call replaces the instance.
	 */
	private static HealthControl sInstance;
	/**
	 * Every read and write in this class goes through this resolver. It is fetched once in the
	 * constructor.
	 */
	ContentResolver mContentResolver;
	Context mContext;

	/**
	 * Must run before any getInstance caller needs the instance. Calling it again swaps in a new
	 * instance, and references already handed out keep pointing at the old one.
	 */
	public static void initialize(Context context) {
		sInstance = new HealthControl(context);
	}

	public static HealthControl getInstance() {
		return sInstance;
	}
	
	/**
	 * Public, so callers can also build their own instance. It only captures the context and its
	 * resolver.
	 */
	public HealthControl(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
	}

    /**
     * Stores a batch of cumulative step samples for one device and derives hourstep (steps within
     * a time span) and daystep (the running day total) from them. Each sample is compared with the
     * one before it: the first with the first stored row under the caller's order, the rest with
     * the previous batch item. Superseded rows are rewritten so that within a day only the latest
     * row keeps its daystep, with the others set to -1. The caller's DataPe objects are changed in
     * place.
     */
    public void addStepCount (int did, List<DataPe> dataPeList, String order) {
		// The order argument decides which stored row counts as the previous sample, since only
		// the first row is read. The did is concatenated into the selection.
		Cursor mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
                "did=" + did,
                null,  order);
		// The insert sits inside this block, so when the provider returns no cursor the whole
		// batch is silently skipped.
		if (mCursor != null) {
			DataPe lastDataPe = null;
			// Stays false while the previous sample is the stored row. Once a batch item becomes
			// the previous sample it stays true, so the stored row gets at most one direct update
			// per call.
			boolean lastDataChange = false;
            if(mCursor.moveToFirst()){
                lastDataPe = new DataPe(mCursor);
            }
            mCursor.close();

			// One ContentValues per incoming sample, all inserted together at the end. Entries
			// built earlier can therefore still be amended through compareFlag before anything is
			// written.
			ContentValues[] arrayContentValues = new ContentValues[dataPeList.size()];
			// 有数据集要存储
			DataPe comingDataPe;
			// Index of the previous sample in arrayContentValues when that sample belongs to this
			// batch, or -1 while it is the stored row. It decides whether a superseded row is
			// fixed by editing a pending entry or by a resolver update.
			int compareFlag = -1;
			for (int i = 0; i < dataPeList.size(); i++) {
				arrayContentValues[i] = new ContentValues(8);
				comingDataPe = dataPeList.get(i);
				// With no earlier sample for this device, the row opens its own day and span, so
				// stepcount, hourstep and daystep all take the incoming count.
				if (lastDataPe == null) {
					//最后一条无数据，直接插入
					arrayContentValues[i].put("stepcount", Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("hourstep", Long.valueOf(comingDataPe
							.stepcount));
					arrayContentValues[i].put("daystep", Long.valueOf(comingDataPe.stepcount));							
					arrayContentValues[i].put("distance", Float.valueOf(comingDataPe.distance));
					arrayContentValues[i].put("calories", Float.valueOf(comingDataPe.calories));
					arrayContentValues[i].put("datetime", Long.valueOf(comingDataPe.datetime));
					arrayContentValues[i].put("savetime", Long.valueOf(comingDataPe.savetime));
					arrayContentValues[i].put("did", Integer.valueOf(comingDataPe.did));
					arrayContentValues[i].put("discrible", comingDataPe.desc);
					// The bean's counters are set too because it becomes the previous sample for
					// the next item, and the next comparison reads its hourstep.
					comingDataPe.hourstep = comingDataPe.stepcount;
					comingDataPe.daystep = comingDataPe.stepcount;
					lastDataPe = comingDataPe;
					compareFlag = i;
					lastDataChange = true;
				} else if(Util.isSameDay(lastDataPe.datetime, comingDataPe.datetime)){
					//是同一天，可做比较
					if (lastDataPe.stepcount > comingDataPe.stepcount) {
						comingDataPe.stepcount = lastDataPe.stepcount;
					}
					// In the same span, the span's count moves onto the new row. The previous row
					// is blanked to hourstep 0 and daystep -1, whether it is still pending in the
					// batch or already stored.
					if (Util.isSameTimeSpan(lastDataPe.datetime, comingDataPe.datetime)) {
						//是同一天&&同一时间段
						if (compareFlag >= 0) {
							arrayContentValues[compareFlag].put("hourstep", Integer.valueOf(0));
							arrayContentValues[compareFlag].put("daystep", Integer.valueOf(-1));
						}
						// The new span total is the steps added since the previous sample plus
						// what the span already held. For example, a previous stepcount of 1,000
						// with hourstep 200 and an incoming 1,150 give 1,150 - 1,000 + 200 = 350,
						// and the previous row drops to hourstep 0.
						long tmp = comingDataPe.stepcount - lastDataPe.stepcount + lastDataPe.hourstep;
						arrayContentValues[i].put("stepcount", Long.valueOf(comingDataPe.stepcount));
						arrayContentValues[i].put("hourstep", Long.valueOf(tmp < 0 ? 0 : tmp));
						arrayContentValues[i].put("daystep", Long.valueOf(comingDataPe.stepcount));									
						arrayContentValues[i].put("distance", Float.valueOf(comingDataPe.distance));
						arrayContentValues[i].put("calories", Float.valueOf(comingDataPe.calories));
						arrayContentValues[i].put("datetime", Long.valueOf(comingDataPe.datetime));
						arrayContentValues[i].put("savetime", Long.valueOf(comingDataPe.savetime));
						arrayContentValues[i].put("did", Integer.valueOf(comingDataPe.did));
						arrayContentValues[i].put("discrible", comingDataPe.desc);
						
						comingDataPe.hourstep =  tmp < 0 ? 0 : tmp;
						// Reached only for the first same-day item of a call, while the previous
						// sample is the stored row. That row is not in arrayContentValues, so it
						// is rewritten by id instead.
						if (!lastDataChange) {
							ContentValues mContentValues = new ContentValues(2);
							mContentValues.put("hourstep", Integer.valueOf(0));
							mContentValues.put("daystep", Integer.valueOf(-1));
							mContentResolver.update(ContentUris.withAppendedId(
									HealthSettings.StepCount.CONTENT_URI, lastDataPe._id), mContentValues, null, null);
						}
						lastDataPe = comingDataPe;
						compareFlag = i;
						lastDataChange = true;						
					} else {
						//是同一天，不同时间段
						if (compareFlag >= 0) {
							arrayContentValues[compareFlag].put("daystep", Integer.valueOf(-1));
						}
						// The span count starts from the steps added since the previous sample.
						// For example, a previous 1,150 and an incoming 1,400 store hourstep 250
						// and daystep 1,400, and the previous row's daystep becomes -1.
						long tmp1 = comingDataPe.stepcount - lastDataPe.stepcount;
						arrayContentValues[i].put("stepcount", Long.valueOf(comingDataPe.stepcount));
						arrayContentValues[i].put("hourstep", Long.valueOf(tmp1 < 0 ? 0 : tmp1));
						arrayContentValues[i].put("daystep", Long.valueOf(comingDataPe.stepcount));									
						arrayContentValues[i].put("distance", Float.valueOf(comingDataPe.distance));
						arrayContentValues[i].put("calories", Float.valueOf(comingDataPe.calories));
						arrayContentValues[i].put("datetime", Long.valueOf(comingDataPe.datetime));
						arrayContentValues[i].put("savetime", Long.valueOf(comingDataPe.savetime));
						arrayContentValues[i].put("did", Integer.valueOf(comingDataPe.did));
						arrayContentValues[i].put("discrible", comingDataPe.desc);
						
						comingDataPe.hourstep =  tmp1 < 0 ? 0 : tmp1;
						// Same direct-update rule as the same-span branch, except that only
						// daystep is touched, so the stored row's hourstep survives.
						if (!lastDataChange) {
							ContentValues mContentValues = new ContentValues(1);
							mContentValues.put("daystep", Integer.valueOf(-1));
							mContentResolver.update(ContentUris.withAppendedId(
									HealthSettings.StepCount.CONTENT_URI, lastDataPe._id), mContentValues, null, null);
						}
						lastDataPe = comingDataPe;
						compareFlag = i;
						lastDataChange = true;						
					}
				} else {
					//不同天，直接插入
					arrayContentValues[i].put("stepcount", Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("hourstep", Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("daystep", Long.valueOf(comingDataPe.stepcount));									
					arrayContentValues[i].put("distance", Float.valueOf(comingDataPe.distance));
					arrayContentValues[i].put("calories", Float.valueOf(comingDataPe.calories));
					arrayContentValues[i].put("datetime", Long.valueOf(comingDataPe.datetime));
					arrayContentValues[i].put("savetime", Long.valueOf(comingDataPe.savetime));
					arrayContentValues[i].put("did", Integer.valueOf(comingDataPe.did));
					arrayContentValues[i].put("discrible", comingDataPe.desc);
					comingDataPe.hourstep = comingDataPe.stepcount;
					comingDataPe.daystep = comingDataPe.stepcount;
					lastDataPe = comingDataPe;
					compareFlag = i;
					lastDataChange = true;					
				}
			}
			// One bulk insert after the loop, so every amendment made through compareFlag lands in
			// the same batch. Any direct update of the stored row has already been applied by this
			// point.
			mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
					arrayContentValues);
		}    	
    }
	
    /**
     * History variant of addStepCount. The stored-row lookup, the first-sample case and the
     * new-day case behave the same. Within a day, though, every row after the first gets daystep
     * -1 itself, and the span counter is carried forward or reduced instead of being added to. The
     * caller's DataPe objects are also changed in place.
     */
    public void addHistoryStepCount (int did, List<DataPe> dataPeList, String order) {
		Cursor mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
                "did=" + did,
                null,  order);
		if (mCursor != null) {
			DataPe lastDataPe = null;
			boolean lastDataChange = false;
			if (mCursor.moveToFirst()) {
				lastDataPe = new DataPe(mCursor);
			}
			mCursor.close();

			ContentValues[] arrayContentValues = new ContentValues[dataPeList
					.size()];
			// 有数据集要存储
			DataPe comingDataPe;
			int compareFlag = -1;
			for (int i = 0; i < dataPeList.size(); i++) {
				arrayContentValues[i] = new ContentValues(8);
				comingDataPe = dataPeList.get(i);
				if (lastDataPe == null) {
					// 最后一条无数据，直接插入
					arrayContentValues[i].put("stepcount",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("hourstep",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("daystep",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("distance",
							Float.valueOf(comingDataPe.distance));
					arrayContentValues[i].put("calories",
							Float.valueOf(comingDataPe.calories));
					arrayContentValues[i].put("datetime",
							Long.valueOf(comingDataPe.datetime));
					arrayContentValues[i].put("savetime",
							Long.valueOf(comingDataPe.savetime));
					arrayContentValues[i].put("did",
							Integer.valueOf(comingDataPe.did));
					arrayContentValues[i].put("discrible",
							comingDataPe.desc);
					comingDataPe.hourstep = comingDataPe.stepcount;
					comingDataPe.daystep = comingDataPe.stepcount;
					lastDataPe = comingDataPe;
					compareFlag = i;
					lastDataChange = true;
				} else if (Util.isSameDay(lastDataPe.datetime,
						comingDataPe.datetime)) {
					// 是同一天，可做比较
					if (lastDataPe.stepcount < comingDataPe.stepcount) {
						lastDataPe.stepcount = comingDataPe.stepcount;
					}
					// In the same span, the new row inherits the previous row's hourstep and the
					// previous row's hourstep is zeroed, so the span value travels to the newest
					// row. For example, a previous hourstep of 800 leaves the new row at 800 and
					// the previous one at 0.
					if (Util.isSameTimeSpan(lastDataPe.datetime,
							comingDataPe.datetime)) {
						// 是同一天&&同一时间段
						arrayContentValues[i].put("stepcount",
								Long.valueOf(comingDataPe.stepcount));
						arrayContentValues[i].put("hourstep",
								Long.valueOf(lastDataPe.hourstep));
						// Rows after the first of a day never carry the day total in this variant.
						arrayContentValues[i]
								.put("daystep", Integer.valueOf(-1));
						arrayContentValues[i].put("distance",
								Float.valueOf(comingDataPe.distance));
						arrayContentValues[i].put("calories",
								Float.valueOf(comingDataPe.calories));
						arrayContentValues[i].put("datetime",
								Long.valueOf(comingDataPe.datetime));
						arrayContentValues[i].put("savetime",
								Long.valueOf(comingDataPe.savetime));
						arrayContentValues[i].put("did",
								Integer.valueOf(comingDataPe.did));
						arrayContentValues[i].put("discrible",
								comingDataPe.desc);

						// This zeroes a pending batch entry. When the previous sample is the
						// stored row, the update just below handles it instead, provided
						// lastDataChange is still false.
						if (compareFlag >= 0) {
							arrayContentValues[compareFlag].put(
									"hourstep", Integer.valueOf(0));
						}
						if (!lastDataChange) {
							ContentValues mContentValues = new ContentValues(1);
							mContentValues.put("hourstep", Integer.valueOf(0));
							mContentResolver.update(ContentUris.withAppendedId(
									HealthSettings.StepCount.CONTENT_URI, lastDataPe._id), mContentValues, null, null);
						}
						comingDataPe.hourstep = lastDataPe.hourstep;
						lastDataPe = comingDataPe;
						compareFlag = i;
						lastDataChange = true;
					} else {
						// 是同一天，不同时间段
						arrayContentValues[i].put("stepcount",
								Long.valueOf(comingDataPe.stepcount));
						// In a different span, the new row's hourstep starts at its own cumulative
						// count. The next different-span sample of that day then lowers it by that
						// sample's stepcount.
						arrayContentValues[i].put("hourstep",
								Long.valueOf(comingDataPe.stepcount));
						arrayContentValues[i]
								.put("daystep", Integer.valueOf(-1));
						arrayContentValues[i].put("distance",
								Float.valueOf(comingDataPe.distance));
						arrayContentValues[i].put("calories",
								Float.valueOf(comingDataPe.calories));
						arrayContentValues[i].put("datetime",
								Long.valueOf(comingDataPe.datetime));
						arrayContentValues[i].put("savetime",
								Long.valueOf(comingDataPe.savetime));
						arrayContentValues[i].put("did",
								Integer.valueOf(comingDataPe.did));
						arrayContentValues[i].put("discrible",
								comingDataPe.desc);
						// The previous row's span count becomes what it held minus the new row's
						// cumulative count, floored at 0. For example, a previous hourstep of 800
						// and an incoming stepcount of 500 store 300 on the previous row, and the
						// new row holds 500.
						long tmp1 = lastDataPe.hourstep - comingDataPe.stepcount;
						if (compareFlag >= 0) {							
							arrayContentValues[compareFlag].put("hourstep", Long.valueOf(tmp1 < 0 ? 0
									: tmp1));
						}
						// The first such comparison against the stored row writes the same reduced
						// value back to that row by id.
						if (!lastDataChange) {
							ContentValues mContentValues = new ContentValues(1);
							mContentValues.put("hourstep", Long.valueOf(tmp1 < 0 ? 0
									: tmp1));
							mContentResolver.update(ContentUris.withAppendedId(
									HealthSettings.StepCount.CONTENT_URI, lastDataPe._id), mContentValues, null, null);
						}
						comingDataPe.hourstep = comingDataPe.stepcount;
						lastDataPe = comingDataPe;
						compareFlag = i;
						lastDataChange = true;
					}
				} else {
					// 不同天，直接插入
					arrayContentValues[i].put("stepcount",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("hourstep",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("daystep",
							Long.valueOf(comingDataPe.stepcount));
					arrayContentValues[i].put("distance",
							Float.valueOf(comingDataPe.distance));
					arrayContentValues[i].put("calories",
							Float.valueOf(comingDataPe.calories));
					arrayContentValues[i].put("datetime",
							Long.valueOf(comingDataPe.datetime));
					arrayContentValues[i].put("savetime",
							Long.valueOf(comingDataPe.savetime));
					arrayContentValues[i].put("did",
							Integer.valueOf(comingDataPe.did));
					arrayContentValues[i].put("discrible",
							comingDataPe.desc);
					comingDataPe.hourstep = comingDataPe.stepcount;
					comingDataPe.daystep = comingDataPe.stepcount;
					lastDataPe = comingDataPe;
					compareFlag = i;
					lastDataChange = true;
				}
			}
			// All built rows are inserted together, after any pending entries were adjusted
			// through compareFlag.
			mContentResolver.bulkInsert(HealthSettings.StepCount.CONTENT_URI,
					arrayContentValues);
		}
    }
    /**
     * Deletes a half-open range for one device: datetime from dateTimeStart inclusive up to
     * dateTimeEnd exclusive.
     */
    public void deleteStepByDateTime(long dateTimeStart, long dateTimeEnd,int did){
        mContentResolver.delete(HealthSettings.StepCount.CONTENT_URI, "datetime>=" + dateTimeStart + " and datetime<" + dateTimeEnd + " and did=" + did, null);
    }

    /**
     * The row is chosen by the id appended to the table URI.
     */
    public void deleteStepById(long id){
        Uri uri = ContentUris.withAppendedId(HealthSettings.StepCount.CONTENT_URI, id);
        mContentResolver.delete(uri, null, null);
    }

    /**
     * Returns without touching the table when the count is not positive or the id is negative. The
     * row is read first and written only if it exists. Only stepcount changes, so hourstep and
     * daystep keep their earlier values.
     */
    public void updateStepById(long count, long id){
    	if (count <= 0 || id < 0) {
			return;
		}
        Uri uri = ContentUris.withAppendedId(HealthSettings.StepCount.CONTENT_URI, id);
        Cursor mCursor = mContentResolver.query(uri,
                new String[]{"stepcount", "datetime", "discrible"},
                null, null, null);
        ContentValues mContentValues = new ContentValues(1);
        if (null != mCursor) {     
            if (mCursor.moveToFirst()) {
                mContentValues.put("stepcount", Long.valueOf(count));
                mContentResolver.update(uri, mContentValues, null, null);
            }
            mCursor.close();
        }
    }

    /**
     * Both dates are rendered as yyyyMMdd text and concatenated unquoted, so they act as
     * eight-digit numeric bounds on datetime, inclusive at both ends. There is no device filter,
     * and the caller closes the cursor.
     */
    public Cursor getDatesStep(Date mFromDate, Date mToDate) {
        Cursor mCursor;
        String newFromDate = (new SimpleDateFormat("yyyyMMdd")).format(mFromDate);
        String newToDate = (new SimpleDateFormat("yyyyMMdd")).format(mToDate);

        mCursor = mContentResolver.query(
                HealthSettings.StepCount.CONTENT_URI,
                new String[]{"stepcount", "distance", "calories", "datetime", "discrible"}, "datetime>=" + newFromDate + " and datetime<=" + newToDate, null,
                null);
        return mCursor;
    }

    /**
     * Uses the same yyyyMMdd rendering as getDatesStep, but both bounds are exclusive and fewer
     * columns are returned.
     */
    public Cursor getMonthsStep(Date mMinDate, Date mMaxDate) {
        Cursor mCursor;

        String newMinDate = (new SimpleDateFormat("yyyyMMdd")).format(mMinDate);
        String newMaxDate = (new SimpleDateFormat("yyyyMMdd")).format(mMaxDate);
        mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI,
                new String[]{"stepcount", "datetime", "discrible"}, "datetime>" + newMinDate + " and datetime<" + newMaxDate, null,
                null);

        return mCursor;
    }

	public void addBloodGlucose(String user, float bloodglucose, Date mDate,
			Date savetime, int type, String uid, String desc) {
	}

    /**
     * Copies each DataBg field by field into one array and passes it to a single bulkInsert call.
     * An empty list produces an empty array.
     */
    public void addBloodGlucose (int did, List<DataBg> dataList) {
    	ContentValues[] arrayContentValues = new ContentValues[dataList.size()]; 
    	for (int i = 0; i < dataList.size(); i++) {
    		DataBg comingData = dataList.get(i);
    		arrayContentValues[i] = new ContentValues(8); 
    		arrayContentValues[i].put("id", Long.valueOf(comingData.getId()));
			arrayContentValues[i].put("glu", Float.valueOf(comingData.getGlu()));
			arrayContentValues[i].put("gluvalue", Float.valueOf(comingData.getGluvalue()));
			arrayContentValues[i].put("glutype", Integer.valueOf(comingData.getGlutype()));
			arrayContentValues[i].put("warning", Integer.valueOf(comingData.getWarning()));
			arrayContentValues[i].put("remark", comingData.getRemark());
			arrayContentValues[i].put("type", Integer.valueOf(comingData.getType()));
    		arrayContentValues[i].put("datetime", Long.valueOf(comingData.datetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.getDid()));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.savetime));
			arrayContentValues[i].put("discrible", comingData.desc);				
    	}
    	mContentResolver.bulkInsert(HealthSettings.BloodGlucose.CONTENT_URI, arrayContentValues);
    }

    /**
     * Matches datetime exactly to the millisecond of mDate, across all devices.
     */
    public void deleteBloodGlucoseByDate(Date mDate) {
    	long dateTime = mDate.getTime();
        mContentResolver.delete(HealthSettings.BloodGlucose.CONTENT_URI, "datetime=" + dateTime, null);
    }

    public void deleteBloodGlucoseById(long id){
    	Uri uri = ContentUris.withAppendedId(HealthSettings.BloodGlucose.CONTENT_URI, id);
        mContentResolver.delete(uri, null, null);
    }
    
    /**
     * Overwrites only the type column of the row with this id.
     */
    public void updateBloodGTypeById(long id,int type){
    	Uri uri = ContentUris.withAppendedId(HealthSettings.BloodGlucose.CONTENT_URI, id);
    	ContentValues mContentValues = new ContentValues(1);
    	mContentValues.put("type", Integer.valueOf(type));
        mContentResolver.update(uri, mContentValues, null, null);
    }
    
    /**
     * Same pattern as addBloodGlucose for DataTe readings: one ContentValues per reading and one
     * bulk insert.
     */
    public void addTemperature(int did, List<DataTe> dataList) {
    	ContentValues[] arrayContentValues = new ContentValues[dataList.size()];
    	for (int i = 0; i < dataList.size(); i++) {
    		DataTe comingData = dataList.get(i);
    		arrayContentValues[i] = new ContentValues(9); 
    		arrayContentValues[i].put("id", Long.valueOf(comingData.getId()));
			arrayContentValues[i].put("tempvalue", Float.valueOf(comingData.getTempvalue()));
			arrayContentValues[i].put("temptype", Integer.valueOf(comingData.getTemptype()));
			arrayContentValues[i].put("warning", Integer.valueOf(comingData.getWarning()));
			arrayContentValues[i].put("remark", comingData.getRemark());
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.datetime));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.savetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.getDid()));
			arrayContentValues[i].put("discrible", comingData.desc);				
    	}
    	mContentResolver.bulkInsert(HealthSettings.Temperature.CONTENT_URI, arrayContentValues);
    }

    /**
     * Exact millisecond match on datetime, for every device.
     */
    public void deleteTemperatureByDate(Date mDate) {
    	long dateTime = mDate.getTime();
        mContentResolver.delete(HealthSettings.Temperature.CONTENT_URI, "datetime=" + dateTime, null);
    }

    public void deleteTemperatureById(long id){
    	Uri uri = ContentUris.withAppendedId(HealthSettings.Temperature.CONTENT_URI, id);
        mContentResolver.delete(uri, null, null);
    }

    /**
     * Builds a one-day window. mDate is reduced to its yyyyMMdd text and turned back into a Date
     * by Util.StrToDate, and the query covers the following 86,400,000 ms (24*60*60*1000). Both
     * ends are exclusive, and every device is included.
     */
    public Cursor getDayTemperature(Date mDate){
    	Cursor mCursor;
    	String newMinDate = (new SimpleDateFormat("yyyyMMdd")).format(mDate);
        long fromDateTime = Util.StrToDate(newMinDate).getTime();
        long toDateTime = fromDateTime + 24 * 60 * 60 * 1000L;
        mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI,
                new String[]{"tempvalue", "datetime", "discrible"},
                "datetime>" + fromDateTime + " and datetime<" + toDateTime,
                null, null);		
		return mCursor;
    }
    
    /**
     * Converts both dates to epoch milliseconds and delegates to the long overload.
     */
    public Cursor getDaysTemperature(Date mFromDate, Date mToDate){
    	return getDaysTemperature(mFromDate.getTime(), mToDate.getTime());
    }
    
    /**
     * Both bounds are exclusive and no device filter is applied.
     */
    public Cursor getDaysTemperature(long fromDateTime, long toDateTime){
    	Cursor mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI,
                new String[]{"tempvalue", "datetime", "discrible"},
                "datetime>" + fromDateTime + " and datetime<" + toDateTime,
                null, null);		
		return mCursor;    	
    }

    /**
     * Converts both dates to epoch milliseconds and delegates to the long overload.
     */
    public Cursor getDataByURI(int did, Date mFromDate, Date mToDate, Uri uri){
    	return getDataByURI(did, mFromDate.getTime(), mToDate.getTime(), uri);
    }
    /**
     * Per-table query for one device. The URI picks the table, the projection and the sort, and
     * every branch shares the exclusive datetime window plus the " and did=" suffix held in
     * selection. Heart rate also drops rows with hrvalue of 1 or less. Glucose comes newest first,
     * sleep and blood pressure oldest first, and the rest in the provider's default order. A URI
     * not listed returns null.
     */
    public Cursor getDataByURI(int did, long fromDateTime, long toDateTime, Uri uri){
    	Cursor mCursor = null;
    	String selection = " and did=" + did;
        if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI,
					new String[] {"stepcount",
							"datetime", "discrible" },
					"datetime>" + fromDateTime + " and datetime<"
							+ toDateTime + selection,
					null, null);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI, new String[] {
					"tempvalue", "datetime",
					"discrible" },
					"datetime>" + fromDateTime + " and datetime<"
							+ toDateTime + selection, null,
					null);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BloodGlucose.CONTENT_URI, new String[] {
					"gluvalue", "datetime",
					"discrible" },
					"datetime>" + fromDateTime + " and datetime<"
							+ toDateTime + selection, null,
					"datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI, new String[] {
					"hrvalue", "datetime",
					"discrible" },
					"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and hrvalue>1" + selection,
					null, null);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI, new String[] { "deep",
					"quiet", "datetime", "start",
					"duration" },
					"datetime>" + fromDateTime + " and datetime<" + toDateTime + selection,
					null, "datetime ASC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI, new String[] {
					"sbp", "dbp", "datetime", "hr" },
					"datetime>" + fromDateTime + " and datetime<" + toDateTime + selection,
					null, "datetime ASC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI, new String[] {
					"spo2", "datetime", "discrible" },
					"datetime>" + fromDateTime + " and datetime<" + toDateTime + selection,
					null, null);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BodyWth.CONTENT_URI, new String[] {
					"weight", "datetime", "discrible" },
					"datetime>" + fromDateTime + " and datetime<" + toDateTime + selection,
					null, null);
		}
		return mCursor;    	
    }

    /**
     * specSelection is appended after " and ", so it must be a complete, non-empty SQL condition.
     * The window bounds are exclusive.
     */
    public Cursor getStepDataByURI(long fromDateTime, long toDateTime, String specSelection){
    	String selection = " and " + specSelection;
    	Cursor mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
				"datetime>" + fromDateTime + " and datetime<"
						+ toDateTime + selection,
				null, null);
		
		return mCursor;    	
    }

    /**
     * The selection is passed through unchanged, and rows come back newest first by datetime.
     */
    public Cursor getStepDataByURI(String selection){
    	Cursor mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
                selection,
                null, "datetime DESC");
		
		return mCursor;    	
    }
    
    /**
     * Uses a caller-built selection with a fixed newest-first order. The reminder table is sorted
     * by its date column and is reachable only through this overload. Any URI not listed returns
     * null.
     */
    public Cursor getDataByURI(String selection, Uri uri){
    	Cursor mCursor = null;
        if (HealthSettings.Todo.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Todo.CONTENT_URI,
					HealthSettings.Todo.TODO_QUERY_COLUMNS,
					selection, null,
					"date DESC");
		} else if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI,
					HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
					selection, null,
					"datetime DESC");
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI,
					HealthSettings.Temperature.TEMP_QUERY_COLUMNS,
					selection, null,
					"datetime DESC");
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BloodGlucose.CONTENT_URI,
					HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
					selection, null,
					"datetime DESC");
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI,
					HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS,
					selection, null,
					"datetime DESC");
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI,
					HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BodyWth.CONTENT_URI,
					HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
					HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, selection,
					null, "datetime DESC");
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
					HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS,
					selection, null, "datetime DESC");
		}  else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI,
					HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					selection, null,
					"datetime DESC");
		}
		return mCursor;
    }
    
    /**
     * Returns full column sets with a caller-chosen selection and sort. There is no reminder-table
     * branch here, so that URI returns null.
     */
    public Cursor getDataByURI(Uri uri, String selection, String sortOrder){
    	Cursor mCursor = null;
        if (HealthSettings.StepCount.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.StepCount.CONTENT_URI, HealthSettings.StepCount.STEPCOUNT_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		} else if (HealthSettings.Temperature.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI, HealthSettings.Temperature.TEMP_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		} else if (HealthSettings.BloodGlucose.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BloodGlucose.CONTENT_URI, HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		} else if (HealthSettings.Heartbeat.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI, HealthSettings.Heartbeat.HEARTBEAT_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		} else if (HealthSettings.Oxygen.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver
					.query(HealthSettings.Oxygen.CONTENT_URI, HealthSettings.Oxygen.OXYGEN_QUERY_COLUMNS,
							selection, null,
							sortOrder);
		} else if (HealthSettings.BodyWth.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.BodyWth.CONTENT_URI, HealthSettings.BodyWth.BODY_WTH_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		} else if (HealthSettings.Sleep.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
					HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, selection,
					null, sortOrder);
		} else if (HealthSettings.Bloodp.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI, HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		}  else if (HealthSettings.Locations.CONTENT_URI.equals(uri)) {
			mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
					selection, null,
					sortOrder);
		}
		return mCursor;    	
    }
    
    /**
     * Forwards the selection to the provider for any URI, with no bound arguments.
     */
    public void deleteData(Uri uri,String selection){
    	mContentResolver.delete(uri, selection, null);
    }
    
    /**
     * The device uid is bound as an argument to "user=?" rather than concatenated into the SQL.
     */
    public void deleteDataByUser(Uri uri,String deviceUid){
    	mContentResolver.delete(uri, "user=?", new String[] { deviceUid });
    }
    
    public void addHeartbeat(String user, int heartbeat, Date mDate,
			String desc, boolean isSyncEarlier) {
	}

    /**
     * Heart-rate readings, including their stored hourly, daily and monthly averages, go into one
     * bulk insert.
     */
    public void addHeartbeat (String user, List<DataHr> dataHrList) {
    	ContentValues[] arrayContentValues = new ContentValues[dataHrList.size()];
    	for (int i = 0; i < dataHrList.size(); i++) {
    		DataHr comingDataHr = dataHrList.get(i); 
    		arrayContentValues[i] = new ContentValues(7); 
    		arrayContentValues[i].put("id", Long.valueOf(comingDataHr.id));
			arrayContentValues[i].put("hrtype", Integer.valueOf(comingDataHr.hrtype));
			arrayContentValues[i].put("hrvalue", Integer.valueOf(comingDataHr.hrvalue));
			arrayContentValues[i].put("warning", Integer.valueOf(comingDataHr.warning));
			arrayContentValues[i].put("remark", comingDataHr.remark);
			arrayContentValues[i].put("avrhour", Integer.valueOf(comingDataHr.avrhour));
			arrayContentValues[i].put("avrday", Integer.valueOf(comingDataHr.avrday));
			arrayContentValues[i].put("avrmonth", Integer.valueOf(comingDataHr.avrmonth));
			arrayContentValues[i].put("datetime", Long.valueOf(comingDataHr.datetime));
			arrayContentValues[i].put("savetime", Long.valueOf(comingDataHr.savetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingDataHr.did));
			arrayContentValues[i].put("discrible", comingDataHr.desc);				
    	}
    	mContentResolver.bulkInsert(HealthSettings.Heartbeat.CONTENT_URI, arrayContentValues);
    }
    
    public void addHeartbeat(String user, List<DataHr> dataHrList, boolean isSyncEarlier) {
	}

    /**
     * Rewrites the three stored averages of the heart-rate row identified by id.
     */
    public void updateHrByDataHr (long id, int avrHour, int avrDay, int avrMonth) {
    	ContentValues mContentValues = new ContentValues();
    	mContentValues.put("avrhour", Integer.valueOf(avrHour));
    	mContentValues.put("avrday", Integer.valueOf(avrDay));
    	mContentValues.put("avrmonth", Integer.valueOf(avrMonth));
        mContentResolver.update(ContentUris.withAppendedId(
        		HealthSettings.Heartbeat.CONTENT_URI, id), mContentValues, null, null);
    }
    
	public void deleteHeartbeatByDate(Date mDate) {
		long dateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Heartbeat.CONTENT_URI, "datetime="
				+ dateTime, null);
	}

	public void deleteHeartbeatById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Heartbeat.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Unlike the heart-rate branch of getDataByURI, this applies neither a device filter nor the
	 * hrvalue threshold. Both bounds are exclusive.
	 */
	public Cursor getDaysHeartbeat(long fromDateTime, long toDateTime) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI,
				new String[] { "hrvalue", "datetime",
						"discrible" }, "datetime>"
						+ fromDateTime + " and datetime<"
						+ toDateTime, null, null);
		return mCursor;
	}
	
	public void addSleep(String user, String startTime, String endTime,
			int sleep, int heartRecover, String sleepData, int minHr, int maxHr, int aveHr,
			long duration, Date mDate, String desc) {
	}
	
	/**
	 * Sleep records, each with its start, end, deep and quiet values, duration, raw sleepData and
	 * heart-rate statistics, go into one bulk insert.
	 */
	public void addSleep (int did, List<DataSl> dataList) {
		ContentValues[] arrayContentValues = new ContentValues[dataList.size()]; 
		for (int i = 0; i < dataList.size(); i++) {
			DataSl comingData = dataList.get(i);
			arrayContentValues[i] = new ContentValues(14); 
			arrayContentValues[i].put("id", Long.valueOf(comingData.id));
			arrayContentValues[i].put("start", Long.valueOf(comingData.start));
			arrayContentValues[i].put("end", Long.valueOf(comingData.end));
			arrayContentValues[i].put("deep", Integer.valueOf(comingData.deep));
			arrayContentValues[i].put("quiet", Integer.valueOf(comingData.quiet));
			arrayContentValues[i].put("duration", Long.valueOf(comingData.duration));
			arrayContentValues[i].put("sleepData", comingData.sleepData);
			arrayContentValues[i].put("minhr", Integer.valueOf(comingData.minHr));
			arrayContentValues[i].put("maxhr", Integer.valueOf(comingData.maxHr));
			arrayContentValues[i].put("avehr", Integer.valueOf(comingData.aveHr));
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.datetime));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.savetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.did));
			arrayContentValues[i].put("discrible", comingData.desc);				
		}
		mContentResolver.bulkInsert(HealthSettings.Sleep.CONTENT_URI, arrayContentValues);
	    	
	}
	    
	/**
	 * Exact millisecond match on datetime, across all devices.
	 */
	public void deleteSleepByDate(Date mDate) {
		long dateTime = mDate.getTime();
		mContentResolver.delete(HealthSettings.Sleep.CONTENT_URI, "datetime="
				+ dateTime, null);
	}

	public void deleteSleepById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Sleep.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * The id is appended to the URI so the provider selects the single row. Columns come from
	 * SLEEP_QUERY_COLUMNS.
	 */
	public Cursor querySleepById(long id) {
		Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Sleep.CONTENT_URI, id), HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, null, null, null);
		return mCursor;
	}

	/**
	 * The selection string is passed through unchanged, without bound arguments or an order.
	 */
	public Cursor querySleepBySeletion(String seletion) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Sleep.CONTENT_URI,
						HealthSettings.Sleep.SLEEP_QUERY_COLUMNS, seletion, null, null);
		return mCursor;
	}

	    
	public void addBloodp(String user, int systolic, int diastolic,
			int pulse, Date mDate, String desc) {
		mDate.getTime();
	}
	
	/**
	 * Blood-pressure readings are copied field by field into one bulk insert.
	 */
	public void addBloodp (int did, List<DataBp> dataList) {
		ContentValues[] arrayContentValues = new ContentValues[dataList.size()]; 
		for (int i = 0; i < dataList.size(); i++) {
			DataBp comingData = dataList.get(i); 
			arrayContentValues[i] = new ContentValues(12); 
			arrayContentValues[i].put("id", Long.valueOf(comingData.getId()));
			arrayContentValues[i].put("sbp", Integer.valueOf(comingData.getSbp()));
			arrayContentValues[i].put("dbp", Integer.valueOf(comingData.getDbp()));
			arrayContentValues[i].put("dp", Integer.valueOf(comingData.getDp()));
			arrayContentValues[i].put("hr", Integer.valueOf(comingData.getHr()));
			arrayContentValues[i].put("map", Integer.valueOf(comingData.getMap()));
			arrayContentValues[i].put("blood_type", Integer.valueOf(comingData.getBlood_type()));
			arrayContentValues[i].put("warning", Integer.valueOf(comingData.getWarning()));
			arrayContentValues[i].put("remark", comingData.getRemark());
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.datetime));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.savetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.did));
			arrayContentValues[i].put("discrible", comingData.desc);				
		}
		mContentResolver.bulkInsert(HealthSettings.Bloodp.CONTENT_URI, arrayContentValues);
   	
	}

	public void deleteBloodpById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Bloodp.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Returns every blood-pressure column for the caller's selection, newest first. No did is
	 * added here, so the selection must carry one if a device filter is wanted.
	 */
	public Cursor quireBloodpByDevId(final String selection) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI,
				HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS, selection, null, "datetime DESC");
		return mCursor;
	}
	
	/**
	 * Glucose counterpart of quireBloodpByDevId, with the same newest-first order.
	 */
	public Cursor quireBloodgByDevId(final String selection) {
		Cursor mCursor = mContentResolver.query(HealthSettings.BloodGlucose.CONTENT_URI,
				HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS, selection, null,
				"datetime DESC");
		return mCursor;
	}
	
	
	    /**
		 * *******************************	检测设置表 ******************************************
     */
    public void addWSettings (WSettings mWSettings) {   	
    	// Upsert keyed on did. The first matching row's _id is written into the bean and
    	// updateWSettingsByWS rewrites that row. Otherwise a new row is inserted, and a null
    	// cursor also falls through to the insert.
    	Cursor mCursor = mContentResolver.query(HealthSettings.Settings.CONTENT_URI, 
				new String[]{"_id"},
				"did=" + mWSettings.getDid(), null,
				null);
		if (mCursor != null) {    		
    		if (mCursor.moveToFirst()) {
        		// This changes the caller's bean, and updateWSettingsByWS relies on that id to
        		// target the row.
        		mWSettings.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
        		updateWSettingsByWS(mWSettings);
        		mCursor.close();
        		return;
			}
    		mCursor.close();
		}

    	// This column set must stay in step with updateWSettingsByWS, which writes the same keys
    	// with the same types.
    	ContentValues mContentValues = new ContentValues();
    	mContentValues.put("did", Integer.valueOf(mWSettings.getDid()));   	
    	mContentValues.put("daily_alarm", Integer.valueOf(mWSettings.getDailyAlarm()));
    	mContentValues.put("weekly_alarm", Integer.valueOf(mWSettings.getWeeklyAlarm()));
    	 	
    	mContentValues.put("hr_start", mWSettings.getHrStart());
    	mContentValues.put("hr_end", mWSettings.getHrEnd());
    	mContentValues.put("hr_span", Integer.valueOf(mWSettings.getHrSpan()));
    	mContentValues.put("hr_up", Integer.valueOf(mWSettings.getHrUp()));
    	mContentValues.put("hr_low", Integer.valueOf(mWSettings.getHrLow()));
    	mContentValues.put("hr_alarm", Integer.valueOf(mWSettings.getHrAlarm()));
    	
    	mContentValues.put("te_up", Float.valueOf(mWSettings.getTeUp()));
    	mContentValues.put("te_low", Float.valueOf(mWSettings.getTeLow()));
    	mContentValues.put("te_alarm", Integer.valueOf(mWSettings.getTeAlarm()));
    	
    	mContentValues.put("bg_up", Float.valueOf(mWSettings.getBgUp()));
    	mContentValues.put("bg_low", Float.valueOf(mWSettings.getBgLow()));
    	mContentValues.put("bg_alarm", Integer.valueOf(mWSettings.getBgAlarm()));
    	
    	mContentValues.put("sbp_up", Integer.valueOf(mWSettings.getBpSysUp()));
    	mContentValues.put("sbp_low", Integer.valueOf(mWSettings.getBpSysLow()));
    	mContentValues.put("dbp_up", Integer.valueOf(mWSettings.getBpDisaUp()));
    	mContentValues.put("dbp_low", Integer.valueOf(mWSettings.getBpDisaLow()));
    	mContentValues.put("bp_alarm", Integer.valueOf(mWSettings.getBpAlarm()));
    	
    	mContentValues.put("pe_start", mWSettings.getPeStart());
    	mContentValues.put("pe_end", mWSettings.getPeEnd());
    	mContentValues.put("pe_span", Integer.valueOf(mWSettings.getPeSpan()));
    	mContentValues.put("pe_goal", Integer.valueOf(mWSettings.getPeGoal()));
    	
    	mContentValues.put("locate_start", mWSettings.getLocateStart());
    	mContentValues.put("locate_end", mWSettings.getLocateEnd());
    	mContentValues.put("locate_span", Integer.valueOf(mWSettings.getLocateSpan()));
    	mContentValues.put("locate_mode", Integer.valueOf(mWSettings.getLocateMode()));
    	
    	mContentValues.put("sleep_start", mWSettings.getSleepStart());
    	mContentValues.put("sleep_end", mWSettings.getSleepEnd());
    	mContentValues.put("sleep_enable", Integer.valueOf(mWSettings.getSleepEnable()));
    	
    	mContentValues.put("sos1", mWSettings.getSosNum1());
    	mContentValues.put("sos2", mWSettings.getSosNum2());
    	mContentValues.put("sos3", mWSettings.getSosNum3());
    	mContentValues.put("sos_sms", mWSettings.getSosSms());
    	
    	mContentValues.put("sdnum1", mWSettings.getSdNum1());
    	mContentValues.put("sdnum2", mWSettings.getSdNum2());
    	mContentValues.put("sdnum3", mWSettings.getSdNum3());
    	mContentValues.put("sdnum4", mWSettings.getSdNum4());
    	
    	mContentValues.put("sed_start", mWSettings.getSedStart());
    	mContentValues.put("sed_end", mWSettings.getSedEnd());
    	mContentValues.put("sed_enable", Integer.valueOf(mWSettings.getSedEnable()));
    	
    	mContentValues.put("discrible", mWSettings.getDesc());
    	
    	mContentValues.put("headimg1",mWSettings.getHead1());
    	mContentValues.put("headimg2",mWSettings.getHead2());
    	mContentValues.put("headimg3",mWSettings.getHead3());
    	mContentValues.put("headimg4",mWSettings.getHead4());
    	
		mContentValues.put("nickname1",mWSettings.getNickname1());
		mContentValues.put("nickname2",mWSettings.getNickname2());
		mContentValues.put("nickname3",mWSettings.getNickname3());
		mContentValues.put("nickname4",mWSettings.getNickname4());
    	
    	mContentResolver.insert(HealthSettings.Settings.CONTENT_URI, mContentValues);
    }
    
    /**
     * Writes every setting column, did included, onto the row whose _id is getId(). Callers other
     * than addWSettings must set that id first.
     */
    public void updateWSettingsByWS(WSettings mWSettings) {
    	ContentValues mContentValues = new ContentValues();
    	mContentValues.put("did", Integer.valueOf(mWSettings.getDid()));   	
    	mContentValues.put("daily_alarm", Integer.valueOf(mWSettings.getDailyAlarm()));
    	mContentValues.put("weekly_alarm", Integer.valueOf(mWSettings.getWeeklyAlarm()));
    	
    	mContentValues.put("hr_start", mWSettings.getHrStart());
    	mContentValues.put("hr_end", mWSettings.getHrEnd());
    	mContentValues.put("hr_span", Integer.valueOf(mWSettings.getHrSpan()));
    	mContentValues.put("hr_up", Integer.valueOf(mWSettings.getHrUp()));
    	mContentValues.put("hr_low", Integer.valueOf(mWSettings.getHrLow()));
    	mContentValues.put("hr_alarm", Integer.valueOf(mWSettings.getHrAlarm()));
    	
    	mContentValues.put("te_up", Float.valueOf(mWSettings.getTeUp()));
    	mContentValues.put("te_low", Float.valueOf(mWSettings.getTeLow()));
    	mContentValues.put("te_alarm", Integer.valueOf(mWSettings.getTeAlarm()));
    	
    	mContentValues.put("bg_up", Float.valueOf(mWSettings.getBgUp()));
    	mContentValues.put("bg_low", Float.valueOf(mWSettings.getBgLow()));
    	mContentValues.put("bg_alarm", Integer.valueOf(mWSettings.getBgAlarm()));
    	
    	mContentValues.put("sbp_up", Integer.valueOf(mWSettings.getBpSysUp()));
    	mContentValues.put("sbp_low", Integer.valueOf(mWSettings.getBpSysLow()));
    	mContentValues.put("dbp_up", Integer.valueOf(mWSettings.getBpDisaUp()));
    	mContentValues.put("dbp_low", Integer.valueOf(mWSettings.getBpDisaLow()));
    	mContentValues.put("bp_alarm", Integer.valueOf(mWSettings.getBpAlarm()));
    	
    	mContentValues.put("pe_start", mWSettings.getPeStart());
    	mContentValues.put("pe_end", mWSettings.getPeEnd());
    	mContentValues.put("pe_span", Integer.valueOf(mWSettings.getPeSpan()));
    	mContentValues.put("pe_goal", Integer.valueOf(mWSettings.getPeGoal()));
    	
    	mContentValues.put("locate_start", mWSettings.getLocateStart());
    	mContentValues.put("locate_end", mWSettings.getLocateEnd());
    	mContentValues.put("locate_span", Integer.valueOf(mWSettings.getLocateSpan()));
    	mContentValues.put("locate_mode", Integer.valueOf(mWSettings.getLocateMode()));
    	
    	mContentValues.put("sleep_start", mWSettings.getSleepStart());
    	mContentValues.put("sleep_end", mWSettings.getSleepEnd());
    	mContentValues.put("sleep_enable", Integer.valueOf(mWSettings.getSleepEnable()));
    	
    	mContentValues.put("sos1", mWSettings.getSosNum1());
    	mContentValues.put("sos2", mWSettings.getSosNum2());
    	mContentValues.put("sos3", mWSettings.getSosNum3());
    	mContentValues.put("sos_sms", mWSettings.getSosSms());
    	
    	mContentValues.put("sdnum1", mWSettings.getSdNum1());
    	mContentValues.put("sdnum2", mWSettings.getSdNum2());
    	mContentValues.put("sdnum3", mWSettings.getSdNum3());
    	mContentValues.put("sdnum4", mWSettings.getSdNum4());
    	
    	mContentValues.put("sed_start", mWSettings.getSedStart());
    	mContentValues.put("sed_end", mWSettings.getSedEnd());
    	mContentValues.put("sed_enable", Integer.valueOf(mWSettings.getSedEnable()));
    	
    	mContentValues.put("discrible", mWSettings.getDesc());
    	
    	mContentValues.put("headimg1",mWSettings.getHead1());
    	mContentValues.put("headimg2",mWSettings.getHead2());
    	mContentValues.put("headimg3",mWSettings.getHead3());
    	mContentValues.put("headimg4",mWSettings.getHead4());
    	
    	mContentValues.put("nickname1",mWSettings.getNickname1());
		mContentValues.put("nickname2",mWSettings.getNickname2());
		mContentValues.put("nickname3",mWSettings.getNickname3());
		mContentValues.put("nickname4",mWSettings.getNickname4());
    	
    	mContentResolver.update(ContentUris.withAppendedId(
				HealthSettings.Settings.CONTENT_URI, mWSettings.getId()), mContentValues, null, null);
    }

    public void deleteWSettingsById(long id){
    	Uri uri = ContentUris.withAppendedId(HealthSettings.Settings.CONTENT_URI, id);
    	mContentResolver.delete(uri, null, null);
    }
    
    /**
     * Removes every settings row for the device.
     */
    public void deleteWSettingsByDevId(int did){
    	mContentResolver.delete(HealthSettings.Settings.CONTENT_URI, "did=" + did, null);
    }
    
    /**
     * The "_id>0" clause matches every row with a positive id.
     */
    public void deleteAllWSettings(){
    	mContentResolver.delete(HealthSettings.Settings.CONTENT_URI, "_id>0", null);
    }
    
    public Cursor queryWSettingsById(long id) {
		Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(HealthSettings.Settings.CONTENT_URI, id), 
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS,
                null, null, null);
		return mCursor;
    }
    
	public Cursor queryWSettingsByDevId(int did) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Settings.CONTENT_URI,
				HealthSettings.Settings.SETTINGS_QUERY_COLUMNS,
				"did=" + did,
				null, null);
		return mCursor;
	}
	
	/**
	 * *******************************	todo */
	public void deleteAllTodo(int did) {
		// Removes all reminders for one device.
		mContentResolver.delete(HealthSettings.Todo.CONTENT_URI,
				"_id>0 and did=" + did, null);
	}

	public void deleteTodoByID(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Todo.CONTENT_URI, id);
		mContentResolver.delete(uri, "", null);
	}

	public Cursor queryTodoByID(long id) {
		Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(
				HealthSettings.Todo.CONTENT_URI, id),
				HealthSettings.Todo.TODO_QUERY_COLUMNS, null, null, null);
		return mCursor;
	}

	/**
	 * Chooses insert or update by id. A negative id inserts a new reminder carrying did, and any
	 * other id updates that row and leaves its did unchanged. Here vibrate is stored as a Boolean
	 * and server_id as the given text, whereas addTodo(int, DataTodo) writes an integer and a
	 * long.
	 */
	public void setTodo(int did, int id, boolean enabled, int hour, int minutes,
			long datetime, int daysOfWeek, boolean vibrate, String message,
			String alert, String amrPath, String serverId) {
		ContentValues values = new ContentValues();
		values.put("enabled", Integer.valueOf(enabled ? 1 : 0));
		values.put("hour", Integer.valueOf(hour));
		values.put("minutes", Integer.valueOf(minutes));
		values.put("date", Long.valueOf(datetime));
		values.put("daysofweek", Integer.valueOf(daysOfWeek));
		values.put("vibrate", Boolean.valueOf(vibrate));
		values.put("message", message);
		values.put("alert", alert);
		values.put("amr_path", amrPath);
		values.put("server_id", serverId);

		if (id < 0) {
			values.put("did", Integer.valueOf(did));
			mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
		} else {
			mContentResolver.update(ContentUris.withAppendedId(
					HealthSettings.Todo.CONTENT_URI, id), values, null, null);
		}
	}

    /**
     * Always inserts, with no check for an existing reminder that has the same server id.
     */
    public void addTodo (int did, DataTodo dataTodo) {
    	ContentValues values = new ContentValues();
    	values.put("did", Integer.valueOf(did));
		values.put("enabled", Integer.valueOf(dataTodo.getEnabled()));
		values.put("hour", Integer.valueOf(dataTodo.getHour()));
		values.put("minutes", Integer.valueOf(dataTodo.getMinutes()));
		values.put("date", Long.valueOf(dataTodo.getDate()));
		values.put("daysofweek", Integer.valueOf(dataTodo.getDaysofweek()));
		values.put("vibrate", Integer.valueOf(dataTodo.getVibrate()));
		values.put("message", dataTodo.getMessage());
		values.put("alert", dataTodo.getAlert());
		values.put("amr_path", dataTodo.getAmrPath());
		values.put("server_id", Long.valueOf(dataTodo.getServerId()));
		mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
    }
    
	/**
	 * Insert-only version of setTodo's value layout, with did always set.
	 */
	public void addTodo(int did, boolean enabled, int hour, int minutes,
			long datetime, int daysOfWeek, boolean vibrate, String message,
			String alert, String amrPath, String serverId) {
		ContentValues values = new ContentValues();
		values.put("did", Integer.valueOf(did));
		values.put("enabled", Integer.valueOf(enabled ? 1 : 0));
		values.put("hour", Integer.valueOf(hour));
		values.put("minutes", Integer.valueOf(minutes));
		values.put("date", Long.valueOf(datetime));
		values.put("daysofweek", Integer.valueOf(daysOfWeek));
		values.put("vibrate", Boolean.valueOf(vibrate));
		values.put("message", message);
		values.put("alert", alert);
		values.put("amr_path", amrPath);
		values.put("server_id", serverId);
		mContentResolver.insert(HealthSettings.Todo.CONTENT_URI, values);
	}
 
	/**
	 * Reminders for one device, highest server_id first.
	 */
	public Cursor getTodosByDevId(int did) {
		Cursor cursor = mContentResolver.query(HealthSettings.Todo.CONTENT_URI,
				HealthSettings.Todo.TODO_QUERY_COLUMNS,
				"did=" + did, 
				null,
				"server_id DESC");
		return cursor;
	}

    /*
     *************** 			gps位置		 ******************
     */
	public void deleteLocationByID(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI, id);
		mContentResolver.delete(uri, "", null);
	}
	
    public Cursor queryLocationById(long id){
    	// The id is appended to the URI, so at most that one location row is returned.
    	Cursor mCursor = mContentResolver.query(ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI, id), 
    			HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
                null, null, null);
		return mCursor;
    }
    
    /**
     * Location rows whose location column is empty, newest first. updateNoLocateAddress writes an
     * address back onto such a row by its id.
     */
    public Cursor queryNoLocateAddress(){
    	Cursor mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
                "location=''", null,  "datetime DESC");
		return mCursor;	    	
    }
    
    /**
     * Location rows with type 1, newest first. queryLBSGPSLocate below does the same for type 2.
     */
    public Cursor queryLBSGLocate(){
    	Cursor mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"type=1",
				null, "datetime DESC");
		return mCursor;
    }

    public Cursor queryLBSGPSLocate(){
    	Cursor mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS,
				"type=2",
				null, "datetime DESC");
		return mCursor;
    }
    
    /**
     * The bean's address goes into the location column of the row given by get_id(). Nothing else
     * changes.
     */
    public void updateNoLocateAddress(DataPos dataPos){
    	ContentValues values = new ContentValues(1);
    	values.put("location", dataPos.getAddress());
    	mContentResolver.update(ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI, dataPos.get_id()), values, null, null);
    }
    
    /**
     * Overwrites the coordinates only. The overload that also takes an address sets the location
     * column in the same update.
     */
    public void updateNoLocateLatLoc(long id, double lat, double loc) {
    	ContentValues values = new ContentValues(2);
    	values.put("latitude", Double.valueOf(lat));
    	values.put("longitude", Double.valueOf(loc));
    	mContentResolver.update(ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI, id), values, null, null);
    }
    
    public void updateNoLocateLatLoc(long id, double lat, double loc, String address) {
    	ContentValues values = new ContentValues(3);
    	values.put("latitude", Double.valueOf(lat));
    	values.put("longitude", Double.valueOf(loc));
    	values.put("location", address);
    	mContentResolver.update(ContentUris.withAppendedId(HealthSettings.Locations.CONTENT_URI, id), values, null, null);
    }
    
	/**
	 * The bean's address field is stored in the location column, and the other fields map one to
	 * one.
	 */
	public void addLocations(int did, List<DataPos> dataList) {
		ContentValues[] arrayContentValues = new ContentValues[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			DataPos comingData = dataList.get(i);
			arrayContentValues[i] = new ContentValues(15);
			arrayContentValues[i].put("id", Long.valueOf(comingData.id));
			arrayContentValues[i].put("type", Integer.valueOf(comingData.type));
			arrayContentValues[i].put("coordtype", Integer.valueOf(comingData.coordtype));
			arrayContentValues[i].put("direct", Double.valueOf(comingData.direct));
			arrayContentValues[i].put("speed", Double.valueOf(comingData.speed));
			arrayContentValues[i].put("satellites", Integer.valueOf(comingData.satellites));
			arrayContentValues[i].put("warning", Integer.valueOf(comingData.warning));	
			arrayContentValues[i].put("multilbs", comingData.multilbs);
			arrayContentValues[i].put("location", comingData.address);
			arrayContentValues[i].put("latitude", Double.valueOf(comingData.latitude));
			arrayContentValues[i].put("longitude", Double.valueOf(comingData.longitude));
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.datetime));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.savetime));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.did));
			arrayContentValues[i].put("discrible", comingData.desc);
		}
		mContentResolver.bulkInsert(HealthSettings.Locations.CONTENT_URI, arrayContentValues);
	}

    /**
     * 插入血氧数据
     */
    public void addSpo2s (int did, List<DataSpo2> dataList) {
    	// Oxygen readings are read through their getters and stored with one bulk insert.
    	ContentValues[] arrayContentValues = new ContentValues[dataList.size()]; 
    	for (int i = 0; i < dataList.size(); i++) {
    		DataSpo2 comingData = dataList.get(i);
    		arrayContentValues[i] = new ContentValues(8); 
    		arrayContentValues[i].put("id", Long.valueOf(comingData.getId()));
			arrayContentValues[i].put("spo2", Integer.valueOf(comingData.getSpo2()));
			arrayContentValues[i].put("pi", Float.valueOf(comingData.getPi()));
			arrayContentValues[i].put("pulse", Integer.valueOf(comingData.getPulse()));
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.getDatetime()));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.getSavetime()));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.getDid()));
			arrayContentValues[i].put("discrible", comingData.getDesc());				
    	}
    	mContentResolver.bulkInsert(HealthSettings.Oxygen.CONTENT_URI, arrayContentValues);
    }

	/**
	 * Generic delete by row id for any table URI.
	 */
	public void deleteById(Uri contentUri, long id) {
		Uri uri = ContentUris.withAppendedId(contentUri, id);
		mContentResolver.delete(uri, null, null);
	}
    
    /**
     * Body-composition readings are read through getters and stored with one bulk insert.
     */
    public void addWth (int did, List<DataWth> dataList) {
    	ContentValues[] arrayContentValues = new ContentValues[dataList.size()]; 
    	for (int i = 0; i < dataList.size(); i++) {
    		DataWth comingData = dataList.get(i);
    		arrayContentValues[i] = new ContentValues(13); 
    		arrayContentValues[i].put("id", Long.valueOf(comingData.getId()));
			arrayContentValues[i].put("weight", Double.valueOf(comingData.getWeight()));
			arrayContentValues[i].put("fat", Double.valueOf(comingData.getFat()));
			arrayContentValues[i].put("water", Double.valueOf(comingData.getWater()));
			arrayContentValues[i].put("muscle", Double.valueOf(comingData.getMuscle()));
			arrayContentValues[i].put("bone", Double.valueOf(comingData.getBone()));
			arrayContentValues[i].put("bmr", Double.valueOf(comingData.getBmr()));
			arrayContentValues[i].put("entralis", Double.valueOf(comingData.getEntralis()));
			arrayContentValues[i].put("age", Integer.valueOf(comingData.getAge()));
			arrayContentValues[i].put("datetime", Long.valueOf(comingData.getDatetime()));
			arrayContentValues[i].put("savetime", Long.valueOf(comingData.getSavetime()));
			arrayContentValues[i].put("did", Integer.valueOf(comingData.getDid()));
			arrayContentValues[i].put("discrible", comingData.getDesc());				
    	}
    	mContentResolver.bulkInsert(HealthSettings.BodyWth.CONTENT_URI, arrayContentValues);
    }
	
    /**
     * Sets discrible on whatever the uri and where select. With an item URI and a null where, only
     * that row changes.
     */
    public void updateDataDesc(Uri uri, String desc, String where){
    	ContentValues values = new ContentValues(1);
    	values.put("discrible", desc);
    	mContentResolver.update(uri, values, where, null);
    }
    
    /*
     * *********************************** 成员表相关 ******
     */

    public Uri addMember(MemberBean member) {
    	// Stays null on the update path, so a null return tells the caller that an existing member
    	// was overwritten rather than a new row inserted.
    	Uri uri = null;
    	ContentValues mContentValues = new ContentValues(23);
		mContentValues.put("admin",
				Integer.valueOf(member.getAdmin()));
		mContentValues.put("name", member.getName());
		mContentValues.put("phone", member.getPhone());
		mContentValues.put("age", Integer.valueOf(member.getAge()));
		mContentValues
				.put("height", Integer.valueOf(member.getHeight()));
		mContentValues.put("step", Integer.valueOf(member.getStep()));
		mContentValues.put("weight", Integer.valueOf(member.getWeight()));
		mContentValues.put("sex", Integer.valueOf(member.getSex()));
		mContentValues.put("head", member.getHead());
		mContentValues.put("deviceId",
				member.getImei());
		mContentValues.put("did", Integer.valueOf(member.getDid()));
		mContentValues.put("discrible",
				member.getDiscrible());
		mContentValues.put("idnumber", member.getIdnumber());
		mContentValues.put("fullname", member.getFullname());
		mContentValues.put("birthdate", member.getBirthdate());
		mContentValues.put("bloodgroup", member.getBloodgroup());
		mContentValues.put("profession", member.getProfession());
		mContentValues.put("address", member.getAddress());
		mContentValues.put("lat", Double.valueOf(member.getLat()));
		mContentValues.put("lng", Double.valueOf(member.getLng()));
		mContentValues.put("one", member.getOne());
		mContentValues.put("two", member.getTwo());
		mContentValues.put("devType", Integer.valueOf(member.getDevicetype()));

		// Existence check by did. When a row is found, every member row with that did gets the new
		// values.
		Cursor mCursor = mContentResolver.query(
				HealthSettings.Members.CONTENT_URI, new String[] { "_id" },
				"did=" + member.getDid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				// 已有数据，替换更新
				mContentResolver.update(HealthSettings.Members.CONTENT_URI, mContentValues,
						"did=" + member.getDid(), null);
				mCursor.close();
				return uri;
			}
			mCursor.close();
		}
		
		uri = mContentResolver.insert(HealthSettings.Members.CONTENT_URI, mContentValues);
		return uri; 
   }
    
    /**
     * Unlike the single-member overload there is no lookup by did. Rows are inserted as given, and
     * the count that bulkInsert reports is returned.
     */
    public int addMember(List<MemberBean> memberList) {
    	ContentValues[] mContentValues = new ContentValues[memberList.size()];
    	for (int i = 0; i < memberList.size(); i++) {
    		mContentValues[i] = new ContentValues(23);
    		MemberBean member = memberList.get(i); 
    		mContentValues[i].put("admin",
    				Integer.valueOf(member.getAdmin()));
    		mContentValues[i].put("name", member.getName());
    		mContentValues[i].put("phone", member.getPhone());
    		mContentValues[i].put("age", Integer.valueOf(member.getAge()));
    		mContentValues[i]
    				.put("height", Integer.valueOf(member.getHeight()));
    		mContentValues[i].put("step", Integer.valueOf(member.getStep()));
    		mContentValues[i].put("weight", Integer.valueOf(member.getWeight()));
    		mContentValues[i].put("sex", Integer.valueOf(member.getSex()));
    		mContentValues[i].put("head", member.getHead());
    		mContentValues[i].put("deviceId",
    				member.getImei());
    		mContentValues[i].put("did", Integer.valueOf(member.getDid()));
    		mContentValues[i].put("discrible",
    				member.getDiscrible());
    		mContentValues[i].put("idnumber", member.getIdnumber());
    		mContentValues[i].put("fullname", member.getFullname());
    		mContentValues[i].put("birthdate", member.getBirthdate());
    		mContentValues[i].put("bloodgroup", member.getBloodgroup());
    		mContentValues[i].put("profession", member.getProfession());
    		mContentValues[i].put("address", member.getAddress());
    		mContentValues[i].put("lat", Double.valueOf(member.getLat()));
    		mContentValues[i].put("lng", Double.valueOf(member.getLng()));
    		mContentValues[i].put("one", member.getOne());
    		mContentValues[i].put("two", member.getTwo());
    		mContentValues[i].put("devType", Integer.valueOf(member.getDevicetype()));
    	}
    	int result = mContentResolver.bulkInsert(HealthSettings.Members.CONTENT_URI,
				mContentValues);
    	return result; 
   }

    /**
     * Deletes every member through the "_id>0" clause.
     */
    public void deleteAllMembers() {
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI, "_id>0", null);
	}
    
	public void deleteMemberById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Members.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	public void deleteMemberByDid(int did) {
		mContentResolver.delete(HealthSettings.Members.CONTENT_URI,
				"did=" + did, null);
	}

    public Cursor getMembers() {
		Cursor mCursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS, null, null, null);
		return mCursor;    	
    }

    /**
     * The device id is bound as an argument against the deviceId column.
     */
    public Cursor getMembersByDevId(String devId) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"deviceId=?", new String[] { devId }, null);
		return mCursor;
    }

    public Cursor getMembersByDid(int did) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"did=" + did, null, null);
		return mCursor;
    }

    public Cursor getMembersById(long id) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
				HealthSettings.Members.MEMBERS_QUERY_COLUMNS,
				"_id=" + id, null, null);
		return mCursor;
    }

    /**
     * Returns 0 when no member row has this did. Otherwise only the first row's devType is read.
     */
    public int getMemberDeviceType(int did) {
    	int type = 0;
    	Cursor cursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI,
    			new String[]{"devType"},
    			"did=" + did, null, null);
    	if (cursor.moveToFirst()) {
    		type = cursor.getInt(cursor.getColumnIndex("devType"));
		}
    	cursor.close();
		return type;
    }
    
    /**
     * Returns true when at least one member row has this deviceId, and false when the cursor is
     * null.
     */
    public boolean isDeviceExist(String imei){
		Cursor mCursor = mContentResolver.query(HealthSettings.Members.CONTENT_URI, new String[]{"deviceId"},
								"deviceId=?", 
								new String[] { imei }, null);
		if (mCursor != null) {
			int size = mCursor.getCount();
			mCursor.close();
			return size > 0 ? true : false; 
		}
		return false;
    }
    
	/**
	 * Writes every member column onto the row whose _id is member.getId(), so did and deviceId can
	 * change as well.
	 */
	public void updateMember(MemberBean member) {
		ContentValues mContentValues = new ContentValues(23);
		mContentValues.put("admin",
				Integer.valueOf(member.getAdmin()));
		mContentValues.put("name", member.getName());
		mContentValues.put("phone", member.getPhone());
		mContentValues.put("age", Integer.valueOf(member.getAge()));
		mContentValues
				.put("height", Integer.valueOf(member.getHeight()));
		mContentValues.put("step", Integer.valueOf(member.getStep()));
		mContentValues.put("weight", Integer.valueOf(member.getWeight()));
		mContentValues.put("sex", Integer.valueOf(member.getSex()));
		mContentValues.put("head", member.getHead());
		mContentValues.put("deviceId",
				member.getImei());
		mContentValues.put("did", Integer.valueOf(member.getDid()));
		mContentValues.put("discrible",
				member.getDiscrible());
		
		mContentValues.put("idnumber", member.getIdnumber());
		mContentValues.put("fullname", member.getFullname());
		mContentValues.put("birthdate", member.getBirthdate());
		mContentValues.put("bloodgroup", member.getBloodgroup());
		mContentValues.put("profession", member.getProfession());
		mContentValues.put("address", member.getAddress());
		mContentValues.put("lat", Double.valueOf(member.getLat()));
		mContentValues.put("lng", Double.valueOf(member.getLng()));
		mContentValues.put("one", member.getOne());
		mContentValues.put("two", member.getTwo());
		mContentValues.put("devType", Integer.valueOf(member.getDevicetype()));
		
		mContentResolver.update(HealthSettings.Members.CONTENT_URI, mContentValues,
				"_id=" + member.getId(), null);
	}

	/**
	 * Replaces only the head column of the row with this _id.
	 */
	public void updateMemberHeadById(long id, String headUrl) {
		ContentValues mContentValues = new ContentValues(1);
		mContentValues.put("head", headUrl);
		
		mContentResolver.update(HealthSettings.Members.CONTENT_URI, mContentValues,
				"_id=" + id, null);
	}
    
    /*
     * ********************************* 日报表相关 ************************
     */
	
	public boolean addDailyReport(DailyReport report) {
		// Allows one report per device per day. If a row with this did and day already exists, the
		// method returns false and inserts nothing; otherwise it inserts and returns true. The day
		// is bound as a string argument.
		Cursor cursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				new String[] { "_id" },
				"did=" + report.getDid() + " and day=?",
				new String[] { String.valueOf(report.getDay()) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return false;
			}
			cursor.close();
		}

		ContentValues values = new ContentValues(26);
		values.put("did", Integer.valueOf(report.getDid()));
		values.put("day", report.getDay());
		values.put("datetime", Long.valueOf(report.getDatetime()));
		values.put("hraverage", Integer.valueOf(report.getHraverage()));
		values.put("hrinfo", report.getHrinfo());
		values.put("hrcontet", report.getHrcontet());
		values.put("stepcount", Long.valueOf(report.getStepcount()));
		values.put("scinfo", report.getScinfo());
		values.put("sccontet", report.getSccontet());
		values.put("temperture", Double.valueOf(report.getTemperture()));
		values.put("teinfo", report.getTemperinfo());
		values.put("tecontet", report.getTeContent());
		
		values.put("bloodsugar", Double.valueOf(report.getBloodsugar()));
		values.put("bginfo", report.getBsinfo());
		values.put("bgcontet", report.getBscontet());
		values.put("sdp", Integer.valueOf(report.getSbp()));
		values.put("dbp", Integer.valueOf(report.getDbp()));
		values.put("bloodinfo", report.getBloodinfo());
		values.put("bloodcontet", report.getBloodcontet());
		
		values.put("sleep", report.getSleep());
		values.put("sleepinfo", report.getSleepinfo());
		values.put("sleepcontet", report.getSleepcontet());
		values.put("location", report.getLocation());
		values.put("locationinfo", report.getLocationinfo());
		values.put("locationcontet", report.getLocationcontet());
		
		values.put("status", report.getStatus());
		values.put("discrible", report.getDiscrible());
		
		mContentResolver.insert(HealthSettings.Daily.CONTENT_URI, values);
		return true;		
	}
	
	public void deleteAllDailyReport() {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI, "_id>0", null);
	}

	public void deleteDailyById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Daily.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	public void deleteDailyByDid(int did) {
		mContentResolver.delete(HealthSettings.Daily.CONTENT_URI, "did=" + did, null);
	}

	/**
	 * Exact datetime match for one device.
	 */
	public Cursor getDailyReport(int did, long datetime) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS,
				"did=" + did + " and datetime=" + datetime, null, null);
		return mCursor;
	}

	/**
	 * All reports for one device, newest datetime first.
	 */
	public Cursor getDailyReport(int did) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS,
				"did=" + did, null, "datetime DESC");
		return mCursor;
	}
	
	public Cursor getDailyReportById(long id) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Daily.CONTENT_URI,
				HealthSettings.Daily.DAILY_QUERY_COLUMNS,
				"_id=" + id, null, null);
		return mCursor;
	}
	
    /*
     * ********************************* 周报表相关 ************************
     */
	
	public void deleteAllWeeklyReport() {
		// Deletes every weekly report through the "_id>0" clause.
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI, "_id>0", null);
	}

	public void deleteWeeklyById(long id) {
		Uri uri = ContentUris.withAppendedId(HealthSettings.Weekly.CONTENT_URI, id);
		mContentResolver.delete(uri, null, null);
	}

	/**
	 * Here did is bound as a string argument, whereas the daily-report methods concatenate it as
	 * an int.
	 */
	public void deleteWeeklyByDevId(String deviceId) {
		mContentResolver.delete(HealthSettings.Weekly.CONTENT_URI, "did=?", new String[] { deviceId });
	}

	public Cursor getWeeklyReport(String deviceId, long datetime) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS,
				"did=? and datetime=" + datetime, new String[] { deviceId },null);
		return mCursor;
	}

	public Cursor getWeeklyReport(String deviceId) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS,
				"did=?", new String[] { deviceId }, "datetime DESC");
		return mCursor;
	}
	
	public Cursor getWeeklyReportById(long id) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Weekly.CONTENT_URI,
				HealthSettings.Weekly.WEEKLY_QUERY_COLUMNS,
				"_id=" + id, null, null);
		return mCursor;
	}
	
	/*
	 * ****************************** 图表表相关 *****************************************
	 */

	public Cursor getHrDataByURI(int did, long fromDateTime, long toDateTime,
			String item) {
		// The item column name goes into both the projection and the filter, so it must name a
		// real heartbeat column. Rows with item at 1 or less are skipped, and the window bounds
		// are exclusive. The temperature, weight and oxygen getters below follow the same pattern
		// on their own tables.
		Cursor mCursor = mContentResolver.query(HealthSettings.Heartbeat.CONTENT_URI,
				new String[] { item, "datetime",
						"discrible" },
				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and " + item + ">1 and did=" + did,
				null, null);
		return mCursor;
	}

	public Cursor getTeDataByURI(int did, long fromDateTime, long toDateTime,
			String item) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Temperature.CONTENT_URI,
				new String[] { item, "datetime",
						"discrible" },
				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and " + item + ">1 and did=" + did,
				null, null);
		return mCursor;
	}

	public Cursor getWthDataByURI(int did, long fromDateTime, long toDateTime,
			String item) {
		Cursor mCursor = mContentResolver.query(HealthSettings.BodyWth.CONTENT_URI,
				new String[] { item, "datetime",
						"discrible" },
				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and " + item + ">1 and did=" + did,
				null, null);
		return mCursor;
	}

	public Cursor getSpo2DataByURI(int did, long fromDateTime, long toDateTime,
			String item) {
		Cursor mCursor = mContentResolver.query(HealthSettings.Oxygen.CONTENT_URI,
				new String[] { item, "datetime",
						"discrible" },
				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and " + item + ">1 and did=" + did,
				null, null);
		return mCursor;
	}
	
    /**
     * Returns full blood-pressure rows for one device in an exclusive window, with no value
     * threshold.
     */
    public Cursor getBpDataByURI(int did, long fromDateTime, long toDateTime) {
 		Cursor mCursor = mContentResolver.query(HealthSettings.Bloodp.CONTENT_URI, HealthSettings.Bloodp.BLOODP_QUERY_COLUMNS,
 				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and did=" + did,
 				null, null);
 		return mCursor;
	}
			
    /**
     * Returns full glucose rows for one device in an exclusive window, with no value threshold.
     */
    public Cursor getBgDataByURI(int did, long fromDateTime, long toDateTime) {
 		Cursor mCursor = mContentResolver.query(HealthSettings.BloodGlucose.CONTENT_URI, HealthSettings.BloodGlucose.BLOODG_QUERY_COLUMNS,
 				"datetime>" + fromDateTime + " and datetime<" + toDateTime + " and did=" + did,
 				null, null);
 		return mCursor;
	}
			
    /*
     * ***************************** 聊天列表相关 ****************************************
     */
    public boolean addChatMsg(ChatMsgEntity chatMsg) {
		ContentValues mContentValues = new ContentValues(14);
		mContentValues.put("msgUid", chatMsg.getMsgUid());
		mContentValues.put("serverId", chatMsg.getServerId());
		mContentValues.put("userUid", chatMsg.getUserUid());
		mContentValues.put("userType", chatMsg.getUserType());
		mContentValues.put("did", Integer.valueOf(chatMsg.getDid()));
		mContentValues.put("sendDate", Long.valueOf(chatMsg.getSendDate()));
		mContentValues.put("saveDate", Long.valueOf(chatMsg.getSaveDate()));
		mContentValues.put("msgType", Integer.valueOf(chatMsg.getMsgType()));
		mContentValues.put("msgContent", chatMsg.getMsgContent());
		mContentValues.put("audiolen", Integer.valueOf(chatMsg.getAudiolen()));
		mContentValues.put("msgUrl", chatMsg.getMsgUrl());
		mContentValues.put("sendState", Integer.valueOf(chatMsg.getSendState()));
		mContentValues.put("readState", Integer.valueOf(chatMsg.getReadState()));		
		mContentValues.put("discrible", chatMsg.getDesc());
		// Only messages with a positive serverId are checked for duplicates, keyed on did,
		// serverId and userUid, and a match returns false without inserting. Messages with
		// serverId of 0 or below are always inserted.
		if (chatMsg.getServerId() > 0) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI, new String[]{"_id"},
					"did=" + chatMsg.getDid() + " and serverId=" + chatMsg.getServerId() + " and userUid=?",
					new String[] { String.valueOf(chatMsg.getUserUid()) }, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					long id = mCursor.getLong(0);
					Log.i("chatmsg", "====addChatMsg=====ididid===" + id);
					mCursor.close();
					return false;
				}
				mCursor.close();
			}
		}
		mContentResolver.insert(HealthSettings.ChatMsg.CONTENT_URI, mContentValues);
		return true;
	}

	/**
	 * Looks up the first row with this msgUid and updates its msgContent through the row-id URI.
	 * If nothing matches, nothing changes.
	 */
	public void updateMsgContent(ChatMsgEntity chatMsg) {
		Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI,
				new String[] { "_id" },
				"msgUid=?", new String[] { String.valueOf(chatMsg.getMsgUid()) }, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				final ContentValues mContentValues = new ContentValues(1);
				mContentValues.put("msgContent", chatMsg.getMsgContent());
				mContentResolver.update(ContentUris.withAppendedId(HealthSettings.ChatMsg.CONTENT_URI, id), mContentValues, null,
						null);
			}
			mCursor.close();
		}
	}

	/**
	 * Uses the same lookup as updateMsgContent and writes sendState instead.
	 */
	public void updateMsgSendState(ChatMsgEntity chatMsg) {
		Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI,
				new String[] { "_id" },
				"msgUid=?", new String[] { String.valueOf(chatMsg.getMsgUid()) }, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				ContentValues mContentValues = new ContentValues(1);
				mContentValues.put("sendState", Integer.valueOf(chatMsg.getSendState()));
				mContentResolver.update(ContentUris.withAppendedId(HealthSettings.ChatMsg.CONTENT_URI, id), mContentValues, null,
						null);
			}
			mCursor.close();
		}
	}
	
	// sendState: 0 failed, 1 success, 2 sending
	public void updateMsgSendFail(String msgId) {
		ContentValues mContentValues = new ContentValues(1);
		mContentValues.put("sendState", Integer.valueOf(0));
		// The sendState=2 guard means only messages still at state 2 are marked failed, so a
		// message already set to 1 stays at 1.
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mContentValues,
				"msgUid=? and sendState=2", new String[] { msgId });		
	}
	
	/**
	 * Under the same guard, sendState 1, saveDate and serverId are written only while the row is
	 * at 2. A later updateMsgSendFail call therefore cannot undo it.
	 */
	public void updateMsgSendSuccess(String mid, long serverid, long savetime) {
		ContentValues mContentValues = new ContentValues(1);
		mContentValues.put("sendState", Integer.valueOf(1));
		mContentValues.put("saveDate", Long.valueOf(savetime));
		mContentValues.put("serverId", Long.valueOf(serverid));
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mContentValues,
				"msgUid=? and sendState=2", new String[] { mid });
	}

	/**
	 * Marks every message of the device as read.
	 */
	public void updateMsgReadState(int did) {
		ContentValues mContentValues = new ContentValues(1);
		mContentValues.put("readState", Integer.valueOf(1));
		mContentResolver.update(HealthSettings.ChatMsg.CONTENT_URI, mContentValues,
				"did=" + did, null);
	}	
    
	/**
	 * Caller's selection, newest sendDate first.
	 */
	public Cursor getChatMsgsBySelection(String selection) {
		Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection, null,
				"sendDate desc");
		return mCursor;
	}

	public Cursor getChatMsgs(String selection, String order) {
		Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, selection, null,
				order);
		return mCursor;		
	}
	
	/**
	 * Full message list for one device, oldest first.
	 */
	public Cursor getChatMsgs(int did) {
		Cursor mCursor = mContentResolver.query(HealthSettings.ChatMsg.CONTENT_URI,
				HealthSettings.ChatMsg.CHATMSG_QUERY_COLUMNS, "did=" + did, null,
				"sendDate ASC");
		return mCursor;
	}
	
	public void deleteAllChatMsgs() {
		mContentResolver.delete(HealthSettings.ChatMsg.CONTENT_URI, "_id>0", null);
	}
	
	/**
	 * Upsert keyed on did and uid. An existing row is updated and false is returned; otherwise a
	 * row is inserted and true is returned. getFullname is stored under realname.
	 */
	public boolean addUserInfo(UserInfo userInfo) {
		ContentValues mContentValues = new ContentValues(10);
		mContentValues.put("username", userInfo.getUseraccount());
		mContentValues.put("did", Integer.valueOf(userInfo.getDid()));
		mContentValues.put("uid", Integer.valueOf(userInfo.getUid()));
		mContentValues.put("type", Integer.valueOf(userInfo.getType()));
		mContentValues.put("name", userInfo.getName());
		mContentValues.put("sex", Integer.valueOf(userInfo.getSex()));
		mContentValues.put("head", userInfo.getHead());
		mContentValues.put("idnumber", userInfo.getIdnumber());
		mContentValues.put("realname", userInfo.getFullname());
		mContentValues.put("discrible", userInfo.getDesc());		

		Cursor mCursor = mContentResolver.query(HealthSettings.UserInfo.CONTENT_URI, new String[]{"_id"},
				"did=" + userInfo.getDid() + " and uid=" + userInfo.getUid(), null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				long id = mCursor.getLong(0);
				mContentResolver.update(ContentUris.withAppendedId(HealthSettings.UserInfo.CONTENT_URI, id), mContentValues, null,
						null);
				mCursor.close();
				return false;
			}
			mCursor.close();
		}
		mContentResolver.insert(HealthSettings.UserInfo.CONTENT_URI, mContentValues);
		return true;
	}

	/**
	 * Selects by did.
	 */
	public Cursor getUserInfoByImei(int did) {
		Cursor mCursor = mContentResolver.query(HealthSettings.UserInfo.CONTENT_URI, HealthSettings.UserInfo.USERINFO_QUERY_COLUMNS,
				"did=" + did, null, null);
			return mCursor;
	}
	
	/**
	 * Removes the user-info rows for one device.
	 */
	public void deleteUserInfoByDid(int did) {
		mContentResolver.delete(HealthSettings.UserInfo.CONTENT_URI, "_id>0 and did=" + did, null);
	}

	// The selection closes the provider's WHERE parenthesis to group by user
	public Cursor getPosByImeiGroup(){
		Cursor mCursor = mContentResolver.query(HealthSettings.Locations.CONTENT_URI, HealthSettings.Locations.LOCATIONS_QUERY_COLUMNS, 
				"0=0) group by (user",
                null, "datetime desc");
		return mCursor;    	
	}
	
	
	/* ********************* 聊天留言相关 ********************************/
	
	   public boolean addLeaveChatMsg(LeaveMsg leaveMsg) {
			// Uses the same duplicate rule as addChatMsg, against the leave-message table. No
			// discrible value is written here.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("msgUid", leaveMsg.msgUid);
			mContentValues.put("serverId", Long.valueOf(leaveMsg.serverId));
			mContentValues.put("userUid", leaveMsg.userUid);
			mContentValues.put("userType", leaveMsg.userType);
			mContentValues.put("did", Integer.valueOf(leaveMsg.did));
			mContentValues.put("audiolen", Integer.valueOf(leaveMsg.audiolen));
			mContentValues.put("msgType", Integer.valueOf(leaveMsg.msgType));
			mContentValues.put("msgContent", leaveMsg.msgContent);
			mContentValues.put("sendDate", Long.valueOf(leaveMsg.sendDate));
			mContentValues.put("saveDate", Long.valueOf(leaveMsg.saveDate));
			mContentValues.put("sendState", Integer.valueOf(leaveMsg.sendState));
			mContentValues.put("readState", Integer.valueOf(leaveMsg.readState));
			Log.i("addLeaveChatMsg", "====addLeaveChatMsg=====ididid===" + leaveMsg.did + "===" + leaveMsg.msgUid);
	        if (leaveMsg.serverId > 0) {
	        	Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI, new String[] { "_id" },
						"did=" + leaveMsg.did + " and serverId=" + leaveMsg.serverId 
						+ " and userUid=?", new String[] { String.valueOf(leaveMsg.userUid) }, null);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						long id = mCursor.getLong(0);
					    Log.i("addLeaveChatMsg", "====addLeaveChatMsg=====ididid===" + id);
						mCursor.close();
						return false;
					}
					mCursor.close();
				}
		    }
	        mContentResolver.insert(HealthSettings.ChatLeaveMsg.CONTENT_URI, mContentValues);
			return true;	
		}
	    
	    /**
	     * Leave messages for one device, oldest first.
	     */
	    public Cursor getChatLeaveMsgs(int did) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI,
					HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS, "did=" + did, null,
					"sendDate ASC");
			return mCursor;
		}
		
		/**
		 * The first row with this msgUid gets sendState, serverId and saveDate from the bean, with
		 * no sendState guard. msgContent is replaced only for audio messages.
		 */
		public void updateLeaveMsgSendStatus(LeaveMsg leaveMsg) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI,
					new String[] { "_id" },
					"msgUid=?", new String[] { String.valueOf(leaveMsg.msgUid) }, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					long id = mCursor.getLong(0);
					ContentValues mContentValues = new ContentValues();
					mContentValues.put("sendState", Integer.valueOf(leaveMsg.sendState));
		        	mContentValues.put("serverId", Long.valueOf(leaveMsg.serverId));
		        	mContentValues.put("saveDate", Long.valueOf(leaveMsg.saveDate));
		        	if (leaveMsg.msgType == LeaveMsg.MSG_TYPE_AUDIO) {
						mContentValues.put("msgContent", leaveMsg.msgContent);
					}
					mContentResolver.update(ContentUris.withAppendedId(HealthSettings.ChatLeaveMsg.CONTENT_URI, id), mContentValues, null, null);
				}
				mCursor.close();
			}
		}
		
		/**
		 * Guarded like updateMsgSendSuccess, so only rows still at sendState 2 change.
		 */
		public void updateLeaveMsgSendSuccess(String mid, long serverId, long savetime) {
			ContentValues mContentValues = new ContentValues(1);
			mContentValues.put("sendState", Integer.valueOf(1));
			mContentValues.put("saveDate", Long.valueOf(savetime));
			mContentValues.put("serverId", Long.valueOf(serverId));
			mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, mContentValues,
					"msgUid=? and sendState=2", new String[] { mid });
		}
		
		/**
		 * The guard keeps a message already at 1 from being set back to 0.
		 */
		public void updateLeaveMsgSendFail(String msgId) {
			ContentValues mContentValues = new ContentValues(1);
			mContentValues.put("sendState", Integer.valueOf(0));
			mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, mContentValues,
					"msgUid=? and sendState=2", new String[] { msgId });		
		}
		
		public Cursor getLeaveMsgsBySelection(String selection) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI,
					HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS, selection, null,
					"sendDate desc");
			return mCursor;
		}
		
		/**
		 * Returns the newest saveDate among the device's leave messages, or 0 when there are none.
		 */
		public long getChatLeaveMsgLastTime(int did) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI, HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS,
					"did=" + did, null, "saveDate DESC");
			long l;
			if (mCursor.moveToFirst()) {
				l = mCursor.getLong(mCursor.getColumnIndex("saveDate"));
				mCursor.close();
			} else {
				mCursor.close();
				l = 0;
			}
			return l;
		}
		
	    /**
	     * LIMIT 1 rides on the sort string, so the cursor holds at most the newest message by
	     * sendDate.
	     */
	    public Cursor getLastChatLeaveMsg(int did) {
			Cursor mCursor = mContentResolver.query(HealthSettings.ChatLeaveMsg.CONTENT_URI,
					HealthSettings.ChatLeaveMsg.CHATMSG_QUERY_COLUMNS, "did=" + did, null,
					"sendDate DESC LIMIT 1 ");
			return mCursor;
		}
	    
		/**
		 * Marks every leave message of the device as read.
		 */
		public void updateLeaveMsgReadState(int did) {
			ContentValues mContentValues = new ContentValues(1);
			mContentValues.put("readState", Integer.valueOf(1));
			mContentResolver.update(HealthSettings.ChatLeaveMsg.CONTENT_URI, mContentValues,
					"did=" + did, null);
		}	    
	    
		/* ********************* push推送消息相关 ********************************/
		public boolean addPushMsg(PushMsg pushMsg) {
			// Always inserts and always returns true, with no duplicate check on did or seqnum.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("did", Integer.valueOf(pushMsg.getDid()));
			mContentValues.put("seqnum", Integer.valueOf(pushMsg.getSeqnum()));
			mContentValues.put("subcmd", Integer.valueOf(pushMsg.getSubcmd()));
			mContentValues.put("upCmd", Integer.valueOf(pushMsg.getUpCmd()));
			mContentValues.put("comeCmd", Integer.valueOf(pushMsg.getComeCmd()));
			mContentValues.put("upBody", pushMsg.getUpBody());
			mContentValues.put("comeBody", pushMsg.getComeBody());
			mContentValues.put("title", pushMsg.getTitle());
			mContentValues.put("body", pushMsg.getBody());
			mContentValues.put("upTime", Long.valueOf(pushMsg.getUpTime()));
			mContentValues.put("comeTime", Long.valueOf(pushMsg.getComeTime()));
			mContentValues.put("status", Integer.valueOf(pushMsg.getStatus()));
			mContentValues.put("discrible", pushMsg.getDesc());
			mContentResolver.insert(HealthSettings.PushMsgBody.CONTENT_URI, mContentValues);
			return true;
		}
			
		/**
		 * Push messages for one device, newest upTime first.
		 */
		public Cursor getPushMsgs(int did) {
			Cursor mCursor = mContentResolver.query(HealthSettings.PushMsgBody.CONTENT_URI,
					HealthSettings.PushMsgBody.PUSHMSG_QUERY_COLUMNS, "did=" + did, null,
					"upTime DESC");
			return mCursor;
		}
}
