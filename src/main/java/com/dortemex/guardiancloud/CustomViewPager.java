/*
 * A ViewPager that can be locked so it ignores all touches. When unlocked, it only takes over
 * touches that go down near the left or right screen edge, leaving the middle of the screen to the
 * page's own views.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	public static final boolean TOUCHMODE_MARGIN = true;

	/**
	 * Both widths are static, so calling setScreenWidth on one pager changes the edge band for
	 * every instance.
	 */
	private static int ScreenWidth = 480;
	private static float MarginWidth = 30;// 边缘触摸范围，只有在屏幕左(右)端MarginWidth以内按下的触摸才会被拦截用于翻页

	private boolean isScrollable = true;// 是否可滚动

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		this(context, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isScrollable) {
			return super.onTouchEvent(ev);
		} else {
			// 不可滚动时不处理事件
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isScrollable) {
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				Log.i("touch", "======ev.getX()===" + ev.getX());
				if (TOUCHMODE_MARGIN) {
					// With the defaults, a down at x between 30 and 450 is left to the child page.
					// Only downs within 30 pixels of either edge reach ViewPager's own
					// interception; other actions always do.
					if (ev.getX() >= MarginWidth
							&& ev.getX() <= (ScreenWidth - MarginWidth)) {
						Log.i("touch", "======false===");
						return false;
					}
				}
			}
			}
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
		// The band is a tenth of the width: setScreenWidth(720) gives 72, so downs from 72 to 648
		// go to the page.
		MarginWidth = ScreenWidth * 0.1f;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

}
