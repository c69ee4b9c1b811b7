/*
 * Holds one week's report values as plain fields with matching getters and setters, and converts
 * its year and week into a millisecond time in querySaveDate. The fields cover the bp, hr, sleep,
 * step, location and fence groups plus six advice texts. querySaveDate reads only year and week,
 * so both must be set before it is called. Nothing in the class checks or derives the other
 * fields; they are stored and returned exactly as given.
 */
package com.dortemex.guardiancloud.bean;

import java.util.Calendar;

public class WeeklyBean {
	/**
	 * The bp group: five int counts and bpindex as text.
	 */
	private int bpavg;
	private int bpfreq;
	private String bpindex;
	private int bpmax;
	private int bpmin;
	private int bpwarn;

	/**
	 * deepsleep and shallowsleep are double, while sleepavg and the other sleep fields are int.
	 */
	private double deepsleep;
	private String doctadvice1;
	private String doctadvice2;
	private String doctadvice3;
	private String doctadvice5;
	private String doctadvice6;
	/**
	 * The fourth advice field is spelled dotadvice4, so its accessors are getDotadvice4 and
	 * setDotadvice4, unlike the other five advice fields.
	 */
	private String dotadvice4;
	private int energy;
	private int fencealert;
	private String healthindex;
	private int healthlevel;
	private int highabnormal;
	private int highhrwarn;
	private int hravg;
	private String hrindex;
	private int hrmax;
	private int hrmeasure;
	private int hrmin;
	private int hrwarn;
	private String locindex;
	private int loctimes;
	private int lowabnormal;
	private int lowhrwarn;
	private int outfence;
	private int range;
	private double shallowsleep;
	private int sleepavg;
	private String sleepindex;
	private int sleepmeasure;
	private int sleepquality;
	private String sportindex;
	private int stepmax;
	private int stepmin;
	private int walk;
	private double walkcmpl;
	/**
	 * Week-of-year and calendar year read by querySaveDate. Both default to 0 when never set.
	 */
	private int week;
	private int year;
	
	/**
	 * Each accessor returns or replaces one field with no check or conversion.
	 */
	public int getBpavg() {
		return bpavg;
	}
	public void setBpavg(int bpavg) {
		this.bpavg = bpavg;
	}
	public int getBpfreq() {
		return bpfreq;
	}
	public void setBpfreq(int bpfreq) {
		this.bpfreq = bpfreq;
	}
	public String getBpindex() {
		return bpindex;
	}
	public void setBpindex(String bpindex) {
		this.bpindex = bpindex;
	}
	public int getBpmax() {
		return bpmax;
	}
	public void setBpmax(int bpmax) {
		this.bpmax = bpmax;
	}
	public int getBpmin() {
		return bpmin;
	}
	public void setBpmin(int bpmin) {
		this.bpmin = bpmin;
	}
	public int getBpwarn() {
		return bpwarn;
	}
	public void setBpwarn(int bpwarn) {
		this.bpwarn = bpwarn;
	}
	public double getDeepsleep() {
		return deepsleep;
	}
	public void setDeepsleep(double deepsleep) {
		this.deepsleep = deepsleep;
	}
	public String getDoctadvice1() {
		return doctadvice1;
	}
	public void setDoctadvice1(String doctadvice1) {
		this.doctadvice1 = doctadvice1;
	}
	public String getDoctadvice2() {
		return doctadvice2;
	}
	public void setDoctadvice2(String doctadvice2) {
		this.doctadvice2 = doctadvice2;
	}
	public String getDoctadvice3() {
		return doctadvice3;
	}
	public void setDoctadvice3(String doctadvice3) {
		this.doctadvice3 = doctadvice3;
	}
	public String getDoctadvice5() {
		return doctadvice5;
	}
	public void setDoctadvice5(String doctadvice5) {
		this.doctadvice5 = doctadvice5;
	}
	public String getDoctadvice6() {
		return doctadvice6;
	}
	public void setDoctadvice6(String doctadvice6) {
		this.doctadvice6 = doctadvice6;
	}
	public String getDotadvice4() {
		return dotadvice4;
	}
	public void setDotadvice4(String dotadvice4) {
		this.dotadvice4 = dotadvice4;
	}
	public int getEnergy() {
		return energy;
	}
	public void setEnergy(int energy) {
		this.energy = energy;
	}
	public int getFencealert() {
		return fencealert;
	}
	public void setFencealert(int fencealert) {
		this.fencealert = fencealert;
	}
	public String getHealthindex() {
		return healthindex;
	}
	public void setHealthindex(String healthindex) {
		this.healthindex = healthindex;
	}
	public int getHealthlevel() {
		return healthlevel;
	}
	public void setHealthlevel(int healthlevel) {
		this.healthlevel = healthlevel;
	}
	public int getHighabnormal() {
		return highabnormal;
	}
	public void setHighabnormal(int highabnormal) {
		this.highabnormal = highabnormal;
	}
	public int getHighhrwarn() {
		return highhrwarn;
	}
	public void setHighhrwarn(int highhrwarn) {
		this.highhrwarn = highhrwarn;
	}
	public int getHravg() {
		return hravg;
	}
	public void setHravg(int hravg) {
		this.hravg = hravg;
	}
	public String getHrindex() {
		return hrindex;
	}
	public void setHrindex(String hrindex) {
		this.hrindex = hrindex;
	}
	public int getHrmax() {
		return hrmax;
	}
	public void setHrmax(int hrmax) {
		this.hrmax = hrmax;
	}
	public int getHrmeasure() {
		return hrmeasure;
	}
	public void setHrmeasure(int hrmeasure) {
		this.hrmeasure = hrmeasure;
	}
	public int getHrmin() {
		return hrmin;
	}
	public void setHrmin(int hrmin) {
		this.hrmin = hrmin;
	}
	public int getHrwarn() {
		return hrwarn;
	}
	public void setHrwarn(int hrwarn) {
		this.hrwarn = hrwarn;
	}
	public String getLocindex() {
		return locindex;
	}
	public void setLocindex(String locindex) {
		this.locindex = locindex;
	}
	public int getLoctimes() {
		return loctimes;
	}
	public void setLoctimes(int loctimes) {
		this.loctimes = loctimes;
	}
	public int getLowabnormal() {
		return lowabnormal;
	}
	public void setLowabnormal(int lowabnormal) {
		this.lowabnormal = lowabnormal;
	}
	public int getLowhrwarn() {
		return lowhrwarn;
	}
	public void setLowhrwarn(int lowhrwarn) {
		this.lowhrwarn = lowhrwarn;
	}
	public int getOutfence() {
		return outfence;
	}
	public void setOutfence(int outfence) {
		this.outfence = outfence;
	}
	public int getRange() {
		return range;
	}
	public void setRange(int range) {
		this.range = range;
	}
	public double getShallowsleep() {
		return shallowsleep;
	}
	public void setShallowsleep(double shallowsleep) {
		this.shallowsleep = shallowsleep;
	}
	public int getSleepavg() {
		return sleepavg;
	}
	public void setSleepavg(int sleepavg) {
		this.sleepavg = sleepavg;
	}
	public String getSleepindex() {
		return sleepindex;
	}
	public void setSleepindex(String sleepindex) {
		this.sleepindex = sleepindex;
	}
	public int getSleepmeasure() {
		return sleepmeasure;
	}
	public void setSleepmeasure(int sleepmeasure) {
		this.sleepmeasure = sleepmeasure;
	}
	public int getSleepquality() {
		return sleepquality;
	}
	public void setSleepquality(int sleepquality) {
		this.sleepquality = sleepquality;
	}
	public String getSportindex() {
		return sportindex;
	}
	public void setSportindex(String sportindex) {
		this.sportindex = sportindex;
	}
	public int getStepmax() {
		return stepmax;
	}
	public void setStepmax(int stepmax) {
		this.stepmax = stepmax;
	}
	public int getStepmin() {
		return stepmin;
	}
	public void setStepmin(int stepmin) {
		this.stepmin = stepmin;
	}
	public int getWalk() {
		return walk;
	}
	public void setWalk(int walk) {
		this.walk = walk;
	}
	public double getWalkcmpl() {
		return walkcmpl;
	}
	public void setWalkcmpl(double walkcmpl) {
		this.walkcmpl = walkcmpl;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	
	/**
	 * Returns local midnight of the day one week after the Sunday in the given week. The result
	 * depends on the default time zone and locale.
	 */
	public long querySaveDate() {

		Calendar cal = Calendar.getInstance();
		// Clearing every field makes the time of day 00:00:00.000 and keeps the current date from
		// mixing into the lookup.
		cal.clear();
		cal.set(Calendar.YEAR, this.year);
		// Week numbering follows the default locale's first day of week and minimal days in the
		// first week, so the same week number can land on different days across locales. The
		// calendar is lenient by default, so week 0, or a week past the year's last, rolls into
		// the neighbouring year instead of failing.
		cal.set(Calendar.WEEK_OF_YEAR, this.week); 
		// In a Sunday-first locale this picks the first day of the week, and in a Monday-first
		// locale the last. The final result is therefore the start of week+1 in the first case and
		// the end of week+1 in the second.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
		// Adding to the day field rolls over month and year ends. The step is 7 × 86,400,000 =
		// 604,800,000 ms unless a daylight-saving change falls in between, in which case the
		// wall-clock midnight is kept instead.
		cal.add(Calendar.DAY_OF_MONTH, 7); 
		// Returns epoch milliseconds computed from the fields set above.
		return cal.getTimeInMillis();
	}

}
