package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.dortemex.guardiancloud.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CenterDatePickerView extends View {

	private List<CenterDatePicker> mDataList;
	// data list size
	private int mListSize = 0;

	// variables
	private int selectedColor = 0xFF18C0BC;
	private int unSelectedColor = 0xFFC2C2C2;
	private int backgroundColor = 0xFFffffff;

	android.graphics.Paint.FontMetricsInt fmiA;

	android.graphics.Paint.FontMetricsInt fmiB;
	private int mViewHeight;
	private int mViewWidth;
	private int labelWidth = 55;
	private float labelSize = 16;
	private float tipLabelSize = 14;
	private int selectedIndex = 0;
	private Paint mPaint;
	private float offset = 0;

	private float baseline;
	private boolean isInit = false;

	private float mTouchDownX;
	private float mTouchDownY;

	// 手势速度跟踪
	private VelocityTracker vTracker = null;

	// 判断手势是左右滑动还是滑动列表
	private static final int MOVE_SPAN = 5;
	private boolean moveSpanOut = false;

	private static final int MSG_UPDATE_BY_SPEED = 1;
	private static final int MSG_UPDATE_BY_DISTANCE = 2;

	private onSelectListener mSelectListener;

	// 底部提示文字
	private int bottomHeight = 20;
	private boolean isShowTip = true;

	public CenterDatePickerView(Context context) {
		super(context);
		labelSize = Util.sp2px(context, labelSize);
		tipLabelSize = Util.sp2px(context, tipLabelSize);

		labelWidth = Util.dip2px(context, labelWidth);

		bottomHeight = Util.dip2px(context, bottomHeight);

		init();
	}

	public CenterDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelSize = Util.sp2px(context, labelSize);
		tipLabelSize = Util.sp2px(context, tipLabelSize);
		labelWidth = Util.dip2px(context, labelWidth);
		bottomHeight = Util.dip2px(context, bottomHeight);

		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = this.getMeasuredHeight();
		mViewWidth = this.getMeasuredWidth();
		// Drawing is skipped until the first measure, because the layout depends on the measured
		// width and height.
		isInit = true;
		invalidate();
	}

	private void init() {
		mDataList = new ArrayList<CenterDatePicker>();
		// text paint
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if (isInit) {
			drawData(canvas);
		}
	}

	private void drawData(Canvas canvas) {
		if (!isShowTip) {
			bottomHeight = 0;
		}

		// The centre line leaves out the tip strip at the bottom. Once isShowTip is false,
		// bottomHeight is set to 0 and stays 0.
		float y = (float) ((mViewHeight - bottomHeight) / 2.0);
		float x = (float) (mViewWidth / 2.0 + offset);
		mPaint.setTextSize(labelSize);
		fmiA = mPaint.getFontMetricsInt();
		// Shifting by half of top+bottom centres the glyphs vertically on y. top is negative, so
		// the baseline lands below y.
		baseline = (float) (y - (fmiA.bottom / 2.0 + fmiA.top / 2.0));
		if (mListSize > 0) {
			mPaint.setColor(selectedColor);
			canvas.drawText(mDataList.get(selectedIndex).getData(), x, baseline, mPaint);

			// 左边
			int i = 1;
			while (selectedIndex - i >= 0) {
				drawOtherText(canvas, i, -1);
				i++;
			}

			// 右边
			i = 1;
			while (selectedIndex + i < mDataList.size()) {
				drawOtherText(canvas, i, 1);
				i++;
			}
			// 画下面的文字。。
			if (isShowTip) {
				// The tip text sits in the middle of the bottom strip. The two lines run from the
				// view edges up to the text's measured width, leaving a gap for the label.
				float lineY = mViewHeight - bottomHeight / 2;
				mPaint.setTextSize(tipLabelSize);
				fmiB = mPaint.getFontMetricsInt();
				float selectTipBaseLine = (float) (lineY - (fmiB.bottom / 2.0 + fmiB.top / 2.0));
				canvas.drawText(mDataList.get(selectedIndex).getTip(), mViewWidth / 2.0f, selectTipBaseLine, mPaint);
				// 画线
				float textWidth = mPaint.measureText(mDataList.get(selectedIndex).getTip());
				canvas.drawLine(0, mViewHeight - bottomHeight / 2, (mViewWidth - textWidth) / 2.0f, mViewHeight
						- bottomHeight / 2, mPaint);

				canvas.drawLine((mViewWidth + textWidth) / 2.0f, mViewHeight - bottomHeight / 2, mViewWidth, mViewHeight
						- bottomHeight / 2, mPaint);
			}
		}
	}

	/**
	 * 
	 * @param canvas
	 * @param position
	 * @param type
	 *            正值取右边的值，负值取左边的值
	 */
	private void drawOtherText(Canvas canvas, int position, int type) {
		mPaint.setColor(unSelectedColor);
		// Neighbour labels are placed one labelWidth apart per step from the centre, on the side
		// given by type. The drag offset is added when drawing.
		float x = (float) (mViewWidth / 2.0 + labelWidth * type * position);

		canvas.drawText(mDataList.get((selectedIndex + type * position)).getData(), offset + x, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With an empty list, touches are still consumed (true is returned) but ignored.
		if (mListSize > 0) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				offset = 0;
				moveSpanOut = false;
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();

				Log.i("tom", "=offset=" + offset + "=mTouchDownX==" + mTouchDownX);

				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
				vTracker.addMovement(event);
				break;
			case MotionEvent.ACTION_MOVE:
				offset = event.getX() - mTouchDownX;
				float moveY = event.getY() - mTouchDownY;

				// Movement over MOVE_SPAN pixels on either axis marks the gesture as a drag, not a
				// tap. It stays marked until the next ACTION_DOWN.
				if (Math.abs(offset) > MOVE_SPAN || Math.abs(moveY) > MOVE_SPAN) {
					moveSpanOut = true;
				}

				vTracker.addMovement(event);

				// Units of 1 make the velocity pixels per millisecond, which is the scale the
				// fling handler's 0.5 threshold and x10 step assume.
				vTracker.computeCurrentVelocity(1);

				invalidate();
				break;
			case MotionEvent.ACTION_UP:

				Log.i("tom", "=vTracker.getXVelocity()=" + vTracker.getXVelocity());

				if (!moveSpanOut) {
					// A tap with no real movement scrolls by the distance from the tap to the
					// centre. A tap left of centre gives a positive distance, which moves toward
					// lower indexes.
					float toX = mViewWidth / 2.0f - event.getX();
					// 判断下临界点问题
					if (toX < 0 && selectedIndex == mListSize - 1) {
						toX = 0;
					} else if (toX > 0 && selectedIndex == 0) {
						toX = 0;
					}

					Log.i("tom", "==moveSpanOut==" + moveSpanOut);

					Message msg = mHandler.obtainMessage(MSG_UPDATE_BY_DISTANCE);
					Bundle bundle = new Bundle();
					bundle.putFloat("distan", toX);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				else{
					offset = event.getX() - mTouchDownX;
					float xSpeed = vTracker.getXVelocity();
					Message msg = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
					Bundle bundle = new Bundle();
					bundle.putFloat("xSpeed", xSpeed);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

				// The tracker is released on every ACTION_UP and obtained again on the next
				// ACTION_DOWN.
				vTracker.recycle();
				vTracker = null;

				break;
			}
		}

		return true;
	}

	/**
	 * 计算归属数组的位置
	 **/
	public void calResult() {
		// Whole label widths dragged past count as steps. For example, with a width of 150 px and
		// an offset of -380, that gives 2 steps and a remainder of -80.
		int moveWidthCount = Math.abs((int) (offset / labelWidth));
		float moveOffset = offset % labelWidth;
		// 判断应该选择那个
		if (Math.abs(moveOffset) > labelWidth / 2) {
			moveWidthCount++;
			if (offset > 0) {
				selectedIndex -= moveWidthCount;
				// The index is clamped to the list ends, so a long fling can never select past the
				// first or last item.
				if (selectedIndex <= 0) {
					selectedIndex = 0;
				}
			} else {
				selectedIndex += moveWidthCount;
				if (selectedIndex >= (mDataList.size() - 1)) {
					selectedIndex = mDataList.size() - 1;
				}
			}
		} else {
			if (offset > 0) {
				selectedIndex -= moveWidthCount;
				if (selectedIndex <= 0) {
					selectedIndex = 0;
				}
			} else {
				selectedIndex += moveWidthCount;
				if (selectedIndex >= (mDataList.size() - 1)) {
					selectedIndex = mDataList.size() - 1;
				}
			}
		}
		// The offset is reset before notifying, so the next draw centres the newly selected item.
		offset = 0;
		performSelect();
	}

	/**
	 * 设置数据
	 * 
	 * @param datas
	 */
	public void setData(List<CenterDatePicker> datas) {
		this.mDataList = datas;
		this.mListSize = this.mDataList.size();
		// New data always selects the last item and notifies the listener. A list that is empty
		// but not null would fail in performSelect.
		this.selectedIndex = datas.size() - 1;
		invalidate();
		performSelect();
	}

	/**
	 * type 2 matches the year, 1 year and month, anything else the full day
	 */
	public void setSelectDate(long mSelectDateTime, int type) {
		if (mDataList != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mSelectDateTime);
			Calendar calData = Calendar.getInstance();
			for (int i = 0; i < mDataList.size(); i++) {
				calData.setTime(mDataList.get(i).mDate);
				// The first item whose date matches at the chosen precision is selected. If
				// nothing matches, the selection is left unchanged. The listener is not notified.
				if (type == 2) {
					if (cal.get(Calendar.YEAR) == calData.get(Calendar.YEAR)) {
						selectedIndex = i;
						break;
					}
				} else if (type == 1) {
					if ((cal.get(Calendar.YEAR) == calData.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) == calData.get(Calendar.MONTH))) {
						selectedIndex = i;
						break;
					}
				} else {
					if ((cal.get(Calendar.YEAR) == calData.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) == calData.get(Calendar.MONTH)) && (cal.get(Calendar.DAY_OF_MONTH) == calData.get(Calendar.DAY_OF_MONTH))) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
		invalidate();
	}

	/**
	 * set on item select listener
	 * 
	 * @param listener
	 */
	public void setOnSelectListener(onSelectListener listener) {
		this.mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null)
			mSelectListener.onSelect(mDataList.get(selectedIndex));
	}

	/**
	 * select item Listener
	 * 
	 */
	public interface onSelectListener {
		public void onSelect(CenterDatePicker data);
	}

	/**
	 * get selected text color
	 * 
	 * @return
	 */
	public int getSelectedColor() {
		return selectedColor;
	}

	/**
	 * set selected text color
	 * 
	 * @param selectedColor
	 */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * get the color of non-selected text
	 * 
	 * @return
	 */
	public int getUnSelectedColor() {
		return unSelectedColor;
	}

	/**
	 * set the color of non-selected text
	 * 
	 * @param unSelectedColor
	 */
	public void setUnSelectedColor(int unSelectedColor) {
		this.unSelectedColor = unSelectedColor;
	}

	/**
	 * get background color
	 * 
	 * @return
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * set background color
	 * 
	 * @param backgroundColor
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		// This only changes the colour painted in onDraw. The View's own background setter is not
		// called.
		this.backgroundColor = backgroundColor;
	}

	/**
	 * get selected index
	 * 
	 * @return
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * set selected index
	 * 
	 * @param selectedIndex
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * get label width
	 * 
	 * @return
	 */
	public int getLabelWidth() {
		return labelWidth;
	}

	/**
	 * set label width
	 * 
	 * @param labelWidth
	 */
	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	/**
	 * get label text size
	 * 
	 * @return
	 */
	public float getLabelSize() {
		return labelSize;
	}

	/**
	 * set label text size
	 * 
	 * @param labelSize
	 */
	public void setLabelSize(float labelSize) {
		this.labelSize = labelSize;
	}

	/**
	 * Animation steps are posted to this handler every 10 ms, which drives both the fling and the
	 * tap scroll.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BY_SPEED:
				float xSpeed = msg.getData().getFloat("xSpeed");
				// 小于0.5时停止滚动
				if (Math.abs(xSpeed) < 0.5) {
					calResult();
				} else {

					Log.i("tom", "handleMessage=offset=" + offset);
					// Each 10 ms tick adds ten times the velocity to the offset, measured in
					// pixels per millisecond because of computeCurrentVelocity(1). The speed is
					// then cut by 5%, so a start of 3 px/ms decays below 0.5 after about 35 ticks.
					offset += (xSpeed * 10);
					Message newMsg = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
					Bundle bundle = new Bundle();
					xSpeed *= 0.95f;// 这个系数，用来控制速度，注意 0.999999与1的区别巨大，自己把握
					bundle.putFloat("xSpeed", xSpeed);
					newMsg.setData(bundle);
					mHandler.sendMessageDelayed(newMsg, 10);
				}
				invalidate();
				break;
			case MSG_UPDATE_BY_DISTANCE:
				float distance = msg.getData().getFloat("distan");
				// 到达目标距离时停止滚动
				if (Math.abs(offset) >= Math.abs(distance)) {
					offset = distance;
					calResult();
				} else {
					Log.i("tom", "handleMessage=offset=" + offset);
					offset += (distance * 0.1f);
					Message newMsg = mHandler.obtainMessage(MSG_UPDATE_BY_DISTANCE);
					Bundle bundle = new Bundle();
					bundle.putFloat("distan", distance);
					newMsg.setData(bundle);
					mHandler.sendMessageDelayed(newMsg, 10);
				}
				invalidate();
				break;
			}
		}
	};

}
