/*
 * Takes heart rate records one after another and writes hour, day and month averages back through
 * HealthControl. It keeps one open running total each for the hour, the day and the month, and
 * compute compares each next record's calendar fields with those of the last record held. When the
 * hour, day or month changes, the averages of the closed buckets are written to the current id,
 * and id then moves to the newest record. A month change writes all three averages, a day change
 * writes hour and day with month 0, and an hour change writes the hour only. updateLast writes the
 * totals that are still open.
 */
package com.dortemex.guardiancloud.model;

import android.util.Log;

import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.DataHr;
import com.dortemex.guardiancloud.healthdb.HealthControl;

import java.util.Calendar;

/**
 * 计算心率的 小时，天，月 的平均值
 */
public class ComputeHrAvr {
	
	public DataHr mDataHr;
	
	public long id;
	public int totalHour=0;
	public int totalDay=0;
	public int totalMonth=0;
	
	public int countHour=0;
	public int countDay=0;
	public int countMonth=0;
	public long dateTime;
	public ComputeHrAvr(DataHr mDataHr){
		init(mDataHr);
		
	}
	
	/**
	 * A stored non-zero average seeds the total in place of the raw value and counts as one
	 * sample.
	 */
	public void init(DataHr mDataHr){
		this.mDataHr = mDataHr;
		this.id=mDataHr._id;
		countHour=1;
		countDay=1;
		countMonth=1;
		if(mDataHr.avrhour==0){
			totalHour=mDataHr.hrvalue;
		}else{
			totalHour=mDataHr.avrhour;
		}
		
		if(mDataHr.avrday==0){
			totalDay=mDataHr.hrvalue;
		}else{
			totalDay=mDataHr.avrday;
		}
		
		if(mDataHr.avrmonth==0){
			totalMonth=mDataHr.hrvalue;
		}else{
			totalMonth=mDataHr.avrmonth;
		}
		
		dateTime=mDataHr.getDatetime();
		
		Log.i("avhr", "init id="+this.id+", heartbeat="+mDataHr.hrvalue+", dateTime="+Util.getSyncDateTime(dateTime));
	}
	
	public void updateLast(){
		// Integer division: a total of 150 over 2 samples writes 75.
		HealthControl.getInstance().updateHrByDataHr(id, totalHour/countHour, totalDay/countDay, totalMonth/countMonth);
	}
	
	public void compute(DataHr nextDataHr){
		Log.i("avhr", "compute id="+id+", nextId="+nextDataHr.id+", heartbeat="+nextDataHr.hrvalue+", dateTime="+Util.getSyncDateTime(nextDataHr.datetime));
		Calendar calA=Calendar.getInstance();
		
		calA.setTimeInMillis(dateTime);
		Calendar calB=Calendar.getInstance();
		calB.setTimeInMillis(nextDataHr.getDatetime());
		
		int mMonthA=calA.get(Calendar.MONTH);
		int mMonthB=calB.get(Calendar.MONTH);
		
		if(mMonthA!=mMonthB){
			
			HealthControl.getInstance().updateHrByDataHr(id, totalHour/countHour, totalDay/countDay, totalMonth/countMonth);
			Log.i("avhr", "MA<>MB id="+id+", avrHour="+totalHour/countHour+", avrDay="+totalDay/countDay+", avrMonth="+totalMonth/countMonth+", dateTime="+Util.getSyncDateTime(nextDataHr.datetime));
		
			// init restarts all three buckets from the next record.
			init(nextDataHr);
		}else{
			//同一月
			totalMonth+=nextDataHr.hrvalue;
			countMonth++;
			
			int mDayA=calA.get(Calendar.DATE);
			int mDayB=calB.get(Calendar.DATE);
			if(mDayA!=mDayB){
				//同一月但不同天
				HealthControl.getInstance().updateHrByDataHr(id, totalHour/countHour, totalDay/countDay, 0);
				Log.i("avhr", "DA<>DB id="+id+", avrHour="+totalHour/countHour+", avrDay="+totalDay/countDay+", avrMonth=0, dateTime="+Util.getSyncDateTime(nextDataHr.datetime));
				
				// Month totals keep accumulating; only the hour and day buckets restart from this
				// record.
				id=nextDataHr._id;
				countHour=1;
				countDay=1;
				if(nextDataHr.avrhour==0){
					totalHour=nextDataHr.hrvalue;
				}else{
					totalHour=nextDataHr.avrhour;
				}
				if(nextDataHr.avrday==0){
					totalDay=nextDataHr.hrvalue;
				}else{
					totalDay=nextDataHr.avrday;
				}

				dateTime=nextDataHr.getDatetime();
			}else{
				totalDay+=nextDataHr.hrvalue;
				countDay++;
				
				int mHourA=calA.get(Calendar.HOUR_OF_DAY);
				int mHourB=calB.get(Calendar.HOUR_OF_DAY);
			
				if(mHourA!=mHourB){
					//同一天但不同小时
					HealthControl.getInstance().updateHrByDataHr(id, totalHour/countHour, 0, 0);
					Log.i("avhr", "HA<>HB id="+id+", avrHour="+totalHour/countHour+", avrDay=0, avrMonth=0, dateTime="+Util.getSyncDateTime(nextDataHr.datetime));
					
					id=nextDataHr._id;
					countHour=1;
					
					if(nextDataHr.avrhour==0){
						totalHour=nextDataHr.hrvalue;
					}else{
						totalHour=nextDataHr.avrhour;
					}
					dateTime=nextDataHr.getDatetime();
				}else{
					//同一个小时
					id=nextDataHr._id;
					
					// Same hour: nothing is written and id moves forward, so the averages land on
					// the last record of each bucket.
					totalHour+=nextDataHr.hrvalue;
					countHour++;
					dateTime=nextDataHr.getDatetime();
				}

			}
		}
		
	}

}
