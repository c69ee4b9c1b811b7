/*
 * Sums two values over one calendar month in the default time zone. The month runs from the first
 * day at midnight up to, but not including, the first of the next month, the same scheme as the
 * month mode of AverHelper. isSameMonth tests a timestamp against that half-open range.
 */
package com.dortemex.guardiancloud.model;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MonthAver {
	
	public double value_1;
	public double value_2;
	public long startDatetime;
	public long endDatetime;
	public int count=1;
	
	public int curMonth=0;
	
	public MonthAver(double value_1, double value_2, long datetime){
		this.value_1=value_1;
		this.value_2=value_2;
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		startDatetime = cal.getTimeInMillis();
		// 1-based month, so January is 1.
		curMonth=cal.get(Calendar.MONTH)+1;
		cal.add(Calendar.MONTH, 1);
		endDatetime = cal.getTimeInMillis();
		
		Log.i("TAG","=datetime="+datetime+"=startDatetime="+new Date(startDatetime)+"=endDatetime="+new Date(endDatetime));
	}
	
	public void addValue(double value_1, double value_2){
		this.value_1+=value_1;
		this.value_2+=value_2;
		this.count++;
	}
	
	public double getValue1Aver(){
		// value_1 is cut to an int before the integer division, so the result is always a whole
		// number.
		int averV = (int) value_1/count;
		return averV;
	}
	
	public double getValue2Aver(){
		int averV =(int) value_2/count;
		return averV;
	}
	
	public boolean isSameMonth( long datetime2){
		
		return datetime2 >= startDatetime && datetime2 < endDatetime;
		
	}

}
