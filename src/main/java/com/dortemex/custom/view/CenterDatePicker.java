/*
 * Holds a date for a CenterPicker entry, turning it into a main text (data) and a caption (tip) at
 * the granularity chosen by State.
 */
package com.dortemex.custom.view;

import java.util.Calendar;
import java.util.Date;

public class CenterDatePicker extends CenterPicker {

	public enum State {
		DAY, MONTH, YEAR
	}

	private State mState = State.DAY;
	public Date mDate;

	/**
	 * Resets the time of day to midnight in the default time zone. Calendar.MONTH is zero-based,
	 * hence the + 1, and YEAR leaves the caption empty.
	 */
	public CenterDatePicker(Date date, State state) {
		this.mState = state;
		this.mDate = date;
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mDate = c.getTime();
		if (mState == State.DAY) {
			data = c.get(Calendar.DAY_OF_MONTH) + "日";
			tip = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
		} else if (mState == State.MONTH) {
			data = (c.get(Calendar.MONTH) + 1) + "月";
			tip = c.get(Calendar.YEAR) + "年";
		} else if (mState == State.YEAR) {
			data = c.get(Calendar.YEAR) + "年";
			tip = "";
		}
	}

	public State getState() {
		return mState;
	}

	/**
	 * Changes only the state; data and tip keep the text built in the constructor.
	 */
	public void setState(State mState) {
		this.mState = mState;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getTip() {
		return tip;
	}

	@Override
	public void setTip(String tip) {
		this.tip = tip;
	}

}
