/*
 * Averages float readings within one hour; the stored time is pinned to half past that hour.
 */
package com.dortemex.guardiancloud.model;

import java.util.Calendar;

public class DailyAver {
	
	public float value;
	public long datetime;
	public int count=1;
	
	public DailyAver(float value, long datetime){
		this.value=value;
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(datetime);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		this.datetime = cal.getTimeInMillis();
	}
	
	public void addValue(float value){
		this.value+=value;
		this.count++;
	}
	
	public float getAver(){
		// Sum over count; count starts at 1 for the constructor's value.
		return (this.value/this.count);
	}
	
	/**
	 * True when datetime2 is within an hour of the pinned time and has the same hour of day: 10:30
	 * against 10:59 matches, against 11:05 it does not.
	 */
	public boolean isSameHour( long datetime2){
		boolean isOk=false;
		if(Math.abs(this.datetime-datetime2)<=3600*1000){
			Calendar calA=Calendar.getInstance();
			calA.setTimeInMillis(this.datetime);
			
			Calendar calB=Calendar.getInstance();
			calB.setTimeInMillis(datetime2);
			
			int mHourA=calA.get(Calendar.HOUR_OF_DAY);
			int mHourB=calB.get(Calendar.HOUR_OF_DAY);
			if(mHourA==mHourB){
				isOk=true;
			}
			
		}
		return isOk;
		
	}

}
