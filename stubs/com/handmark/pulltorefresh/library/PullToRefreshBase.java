/*
 * Stand-in for the PullToRefresh library's base view (com.handmark.pulltorefresh.library), written from
 * the calls in this app: a vertical layout of a label row, the refreshable view and a label row. A drag
 * down at the top (or up at the bottom) past a threshold, or setRefreshing(true), shows the refreshing
 * label and calls the listener; onRefreshComplete ends it. The Mode says which ends may refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH;

		boolean fromEnd() {
			return this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The labels of one or both ends, as getLoadingLayoutProxy hands them out. */
	public class Labels {
		private final boolean start, end;

		Labels(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		public void setPullLabel(CharSequence label) {
			if (start) pullStart = label;
			if (end) pullEnd = label;
			showLabels();
		}

		public void setReleaseLabel(CharSequence label) {
			if (start) releaseStart = label;
			if (end) releaseEnd = label;
			showLabels();
		}

		public void setRefreshingLabel(CharSequence label) {
			if (start) refreshingStart = label;
			if (end) refreshingEnd = label;
			showLabels();
		}
	}

	private static final int PULL_DISTANCE = 120;

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	/** 0 idle, 1 pulled at the start, -1 pulled at the end; refreshing while mRefreshing. */
	private int mPull;
	private boolean mRefreshing;
	private float mDownY;
	private CharSequence pullStart = "", releaseStart = "", refreshingStart = "";
	private CharSequence pullEnd = "", releaseEnd = "", refreshingEnd = "";

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mFooter = new TextView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showLabels();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public Labels getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new Labels(includeStart, includeEnd);
	}

	/** Refreshes from the start end, as a pull down would. */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			mPull = 1;
			startRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPull = 0;
		showLabels();
	}

	private void startRefresh() {
		mRefreshing = true;
		showLabels();
		if (mPull > 0) {
			if (mListener != null) mListener.onRefresh(this);
			if (mListener2 != null) mListener2.onPullDownToRefresh(this);
		} else {
			if (mListener != null) mListener.onRefresh(this);
			if (mListener2 != null) mListener2.onPullUpToRefresh(this);
		}
	}

	private void showLabels() {
		boolean released = Math.abs(mPull) > 1;
		mHeader.setText(mPull <= 0 ? "" : mRefreshing ? refreshingStart : released ? releaseStart : pullStart);
		mFooter.setText(mPull >= 0 ? "" : mRefreshing ? refreshingEnd : released ? releaseEnd : pullEnd);
		mHeader.setVisibility(mPull > 0 ? VISIBLE : GONE);
		mFooter.setVisibility(mPull < 0 ? VISIBLE : GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && pullOf(ev.getY() - mDownY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) return false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				int pull = pullOf(dy);
				// 1/-1 while pulling, 2/-2 once far enough that letting go refreshes
				mPull = Math.abs(dy) >= PULL_DISTANCE ? pull * 2 : pull;
				showLabels();
				return true;
			case MotionEvent.ACTION_UP:
				if (Math.abs(mPull) > 1) {
					mPull /= 2;
					startRefresh();
				} else {
					mPull = 0;
					showLabels();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPull = 0;
				showLabels();
				return true;
		}
		return false;
	}

	/** 1 for a pull down at the top, -1 for a pull up at the bottom, as the mode allows; else 0. */
	private int pullOf(float dy) {
		if (dy > 0 && !mRefreshableView.canScrollVertically(-1)) return 1;
		if (dy < 0 && mMode.fromEnd() && !mRefreshableView.canScrollVertically(1)) return -1;
		return 0;
	}
}
