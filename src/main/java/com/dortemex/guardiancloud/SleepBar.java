/*
 * Custom view that draws a sleep timeline as a row of equal-width columns, one column for each
 * entry of the string array given to setSleepData, which also requests a redraw. Each column's
 * colour and top edge come from its code: "0" or "1" fills the full height in the deep colour, and
 * "2" starts a quarter of the way down in the quiet colour. Any other value starts halfway down in
 * the wake colour.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SleepBar extends View {
	private String[] sleepData = null;
	private int deepColor = 0xff3da5ee;
	private int quietColor = 0xff1263bc;
	private int wakeColor = 0xfff39800;
	private float mScreenDensity;
	private Resources mResources;

	public SleepBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSleepBar(context);
	}

	public SleepBar(Context context) {
		this(context, null);
	}

	private void initSleepBar(Context c) {
		mResources = c.getResources();
		mScreenDensity = mResources.getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	/**
	 * Draws nothing while no data is set or the array is empty.
	 */
	private void init(Canvas canvas) {
		if (sleepData == null || sleepData.length <= 0) {
			return;
		}
		String[] sleepStatus = sleepData;
		int sleepSection = sleepStatus.length;
		if(sleepSection == 0){
			return;
		}
		for (int i = 0; i < sleepSection; i++) {
			Log.i("sleep", "sleepStatus[" + i + "]=" + sleepStatus[i]);
		}
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.FILL);
		// Example: a 300 px wide view with 6 entries gives 50 px per column, so entry 3 spans x
		// 150 to 200.
		float perSection = ((float) getWidth()) / sleepSection;
		for (int i = 0; i < sleepSection; i++) {
			float top = 0, left = 0, right = 0, bottom = 0;
			if ("1".equals(sleepStatus[i]) || "0".equals(sleepStatus[i])) {
				p.setColor(deepColor);
				top = 0;
			} else if ("2".equals(sleepStatus[i])) {
				p.setColor(quietColor);
				// Top edges are fractions of the current height and every column ends at the
				// bottom, so only the column heights differ.
				top = (float) (getHeight() * 0.25);
			} else {
				p.setColor(wakeColor);
				top = (float) (getHeight() * 0.5);
			}
			left = 0 + i * perSection;
			right = (i + 1) * perSection;
			bottom = getHeight();
			canvas.drawRect(left, top, right, bottom, p);
		}

		invalidate();
	}

	public void setSleepData(String[] sleepData) {
		this.sleepData = sleepData;
		invalidate();
	}

	public int getDeepColor() {
		return deepColor;
	}

	/**
	 * The colour setters do not call invalidate, so a new colour appears on the next draw.
	 */
	public void setDeepColor(int deepColor) {
		this.deepColor = deepColor;
	}

	public int getQuietColor() {
		return quietColor;
	}

	public void setQuietColor(int quietColor) {
		this.quietColor = quietColor;
	}

	public int getWakeColor() {
		return wakeColor;
	}

	public void setWakeColor(int wakeColor) {
		this.wakeColor = wakeColor;
	}

	public String[] getSleepData() {
		return sleepData;
	}

}
