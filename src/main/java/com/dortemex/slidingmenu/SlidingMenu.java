package com.dortemex.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content: the content (above) slides aside by the menu's width to show the menu
 * (behind), which leaves behindOffset of the content in sight. A shadow lines the content's edge and
 * the menu fades in as it opens.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int DURATION = 250;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX;
	private boolean mDownInMargin;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT or RIGHT: the side the menu is on. */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/** How much of the content stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is at the start of opening, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		slide(true, mMode);
	}

	/** Opens the menu from the right side. */
	public void showSecondaryMenu() {
		slide(true, RIGHT);
	}

	public void showContent() {
		slide(false, mMode);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slide(boolean open, int side) {
		if (side != mMode) {
			mMode = side;
			requestLayout();
		}
		mMenuShowing = open;
		if (open)
			mBehind.setVisibility(View.VISIBLE);
		float target = open ? (mMode == LEFT ? menuWidth() : -menuWidth()) : 0;
		mAbove.animate().cancel();
		mAbove.animate().translationX(target).setDuration(DURATION)
				.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						updateFade();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mMenuShowing)
							mBehind.setVisibility(View.INVISIBLE);
						updateFade();
					}
				}).start();
	}

	private void updateFade() {
		int w = menuWidth();
		float open = w == 0 ? 0 : Math.abs(mAbove.getTranslationX()) / w;
		mBehind.setAlpha(1 - mFadeDegree * (1 - open));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mAbove.layout(0, 0, width, height);
		int menuWidth = mBehind.getMeasuredWidth();
		if (mMode == LEFT)
			mBehind.layout(0, 0, menuWidth, height);
		else
			mBehind.layout(width - menuWidth, 0, width, height);
		if (mMenuShowing)
			mAbove.setTranslationX(mMode == LEFT ? menuWidth : -menuWidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0 && mBehind.getVisibility() == View.VISIBLE) {
			int edge = (int) mAbove.getTranslationX();
			if (mMode == LEFT)
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			else
				mShadowDrawable.setBounds(getWidth() + edge, 0, getWidth() + edge + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/** Touches on the content: a tap closes an open menu; a swipe from the menu's edge opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing)
			return isOnContent(ev.getX());
		if (mTouchModeAbove == TOUCHMODE_NONE)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownInMargin = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mMode == LEFT ? mDownX < mBehindOffset : mDownX > getWidth() - mBehindOffset);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mDownInMargin && (mMode == LEFT ? dx > mTouchSlop : -dx > mTouchSlop)) {
				showMenu();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(ev.getX()))
			showContent();
		return true;
	}

	private boolean isOnContent(float x) {
		return mMode == LEFT ? x >= menuWidth() : x <= getWidth() - menuWidth();
	}
}
