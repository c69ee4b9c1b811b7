/*
 * Accumulates two running sums over one calendar bucket, an hour, a day or a month chosen by
 * sameType, for averaging readings that fall inside it. The constructor aligns the bucket to its
 * start in the default time zone and sets the exclusive end one unit later. isSameTime tells
 * whether another timestamp belongs in this bucket.
 */
package com.dortemex.guardiancloud.model;

import java.util.Calendar;

public class AverHelper {
	
	public static final int SAME_HOUR=1;
	public static final int SAME_DAY = 2;
	public static final int SAME_MONTH = 3;
	
	public double value_1;
	public double value_2;
	public long startDatetime;
	public long endDatetime;
	public int count=1;
	/**
	 * Hour 0 to 23, day of month, or month 1 to 12, depending on the bucket type.
	 */
	public int curIndex=0;
	
	/**
	 * Example: 14:25 with SAME_HOUR gives start 14:00, end 15:00 and curIndex 14. An unknown
	 * sameType leaves both bounds at 0, so isSameTime then always returns false.
	 */
	public AverHelper(int sameType, double value_1, double value_2, long datetime){
		this.value_1=value_1;
		this.value_2=value_2;
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		if(AverHelper.SAME_MONTH==sameType){
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			startDatetime = cal.getTimeInMillis();
			curIndex=cal.get(Calendar.MONTH)+1;
			cal.add(Calendar.MONTH, 1);
			
			endDatetime = cal.getTimeInMillis();	
		}else if(AverHelper.SAME_DAY==sameType){
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startDatetime = cal.getTimeInMillis();
			
			curIndex=cal.get(Calendar.DATE);
			cal.add(Calendar.DATE, 1);
			endDatetime = cal.getTimeInMillis();
		}else if(AverHelper.SAME_HOUR==sameType){
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			startDatetime = cal.getTimeInMillis();
			
			curIndex=cal.get(Calendar.HOUR_OF_DAY);
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endDatetime = cal.getTimeInMillis();

		}
	}
	
	public void addValue(double value_1, double value_2){
		this.value_1+=value_1;
		this.value_2+=value_2;
		this.count++;
	}
	
	public double getValue1Aver(){
		// value_1 is cut to an int before the integer division: a sum of 7.9 over 2 samples gives
		// 3.0.
		int averV = (int) value_1/count;
		return averV;
	}
	public double getFValue1Aver(){
		float averV = (float) value_1/count;
		return averV;
	}
	
	public double getValue2Aver(){
		int averV =(int) value_2/count;
		return averV;
	}
	
	public long getMidTime(){
		// Halfway between the bounds: 14:30 for the hour example.
		long midTime = (startDatetime+endDatetime)/2;	
		return midTime;
	}
	
	public boolean isSameTime( long datetime2){
		
		return datetime2 >= startDatetime && datetime2 < endDatetime;
		
	}

}
