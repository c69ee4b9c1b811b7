/*
 * Draws a horizontal one-line text picker. The selected CenterPicker's data sits at the centre,
 * and its neighbours sit at labelWidth steps to either side, all shifted by offset while a finger
 * drags. onTouchEvent updates offset, and on release posts messages to mHandler. The handler
 * either glides offset by a decaying velocity (a fling) or eases it toward the tapped point (a
 * tap), redrawing every 10 ms. Both paths end in calResult, which rounds offset to whole label
 * steps, moves selectedIndex, clears offset and reports the item to the listener. Nothing is drawn
 * before the first onMeasure, and touches do nothing until setData supplies a non-empty list.
 */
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
import java.util.List;

public class CenterPickerView extends View {
    /**
     * Measured in raw pixels from the DOWN point on either axis; a release that stayed within it
     * on both axes is handled as a tap.
     */
    private static final int MOVE_SPAN = 5;// 超过这个距离的认为是移出了
    private static final int MSG_UPDATE_BY_SPEED = 1;
    private static final int MSG_UPDATE_BY_DISTANCE = 2;
    /**
     * Metrics for whatever text size mPaint last had; drawData refreshes it after each
     * setTextSize, and the tip baseline reuses the last value.
     */
    Paint.FontMetricsInt fmi;
    private List<CenterPicker> mDataList;
    private Paint mPaint;

    private int mViewHeight;// 高
    private int mViewWidth;// 宽
    private int mListSize = 0;// 数据的数量

    /**
     * params
     */
    private int selectedColor = 0xFFFFFFFF;// 选中文本的颜色
    private int unSelectedColorFirst = 0xFFD6EFEE;// 代办文本的颜色
    private int unSelectedColorNext = 0xFF9DDEDB;// 第三的颜色
    private float selectedSize = 22;// 选中文本的大小,sp
    private float unSelectedSizeFirst = 18;// 代办文本的大小
    private float unSelectedSizeNext = 16;// 第三的隐藏文案大小
    private int backgroundColor = 0xFFFFFFFF;// 背景颜色
    /**
     * Horizontal pitch in pixels between neighbouring labels, and the unit calResult rounds offset
     * to.
     */
    private int labelWidth = 60;// 填充宽度
    /**
     * Must index into mDataList whenever the list is non-empty, since drawData and performSelect
     * call get with it unchecked.
     */
    private int selectedIndex = 0;// 被选中的index
    /**
     * Shared with drawOtherText: drawData sets it for the current text size just before each call.
     */
    private float baseline;
    /**
     * Pixels added to every label's x; a positive value moves the row right, which calResult turns
     * into a lower index.
     */
    private float offset = 0;// 滑动产生的位移
    /**
     * Set by onMeasure; until then onDraw draws nothing, because the view size is still zero.
     */
    private boolean isInit = false;// 是否初始化完成
    private VelocityTracker vTracker = null;
    private boolean moveSpanOut = false;// 是否滑动距离超出了5
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Height in pixels of the strip at the bottom for the tip line; labels are centred in the
     * space above it.
     */
    private int bottomHeight = 20;
    private boolean isShowTip = false;

    public CenterPickerView(Context context) {
        super(context);
        // Defaults are declared in sp or dp and replaced here with Util's conversions, so every
        // later use of these fields is in pixels.
        selectedSize = Util.sp2px(context, selectedSize);
        unSelectedSizeFirst = Util.sp2px(context, unSelectedSizeFirst);
        unSelectedSizeNext = Util.sp2px(context, unSelectedSizeNext);
        labelWidth = Util.dip2px(context, labelWidth);
        bottomHeight = Util.dip2px(context, bottomHeight);
        init();
    }

    public CenterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedSize = Util.sp2px(context, selectedSize);
        unSelectedSizeFirst = Util.sp2px(context, unSelectedSizeFirst);
        unSelectedSizeNext = Util.sp2px(context, unSelectedSizeNext);
        labelWidth = Util.dip2px(context, labelWidth);
        bottomHeight = Util.dip2px(context, bottomHeight);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = this.getMeasuredHeight();
        mViewWidth = this.getMeasuredWidth();
        // Each measure pass refreshes the width and height used for centring, then asks for a
        // redraw.
        isInit = true;
        invalidate();
    }

    private void init() {
        mDataList = new ArrayList<>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit)
            drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        // Once a draw runs with the tip hidden, bottomHeight stays 0 for later draws.
        if (!isShowTip) {
            bottomHeight = 0;
        }
        // Vertical centre of the label row above the tip strip; for example, a height of 200 with
        // bottomHeight 60 gives y = 70.
        float y = (float) ((mViewHeight - bottomHeight) / 2.0);
        float x = (float) (mViewWidth / 2.0 + offset);
        if (mListSize > 0) {
            mPaint.setTextSize(selectedSize);
            mPaint.setColor(selectedColor);
            fmi = mPaint.getFontMetricsInt();
            // Puts the text's vertical middle on y; top is negative and bottom positive, so top
            // -40 and bottom 10 give a baseline of y + 15.
            baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
            canvas.drawText(mDataList.get(selectedIndex).getData(), x, baseline, mPaint);
            // 左侧文字
            int i = 1;
            while ((selectedIndex - i) >= 0) {
                if (i == 1) {
                    mPaint.setTextSize(unSelectedSizeFirst);
                    mPaint.setColor(unSelectedColorFirst);
                } else {
                    mPaint.setTextSize(unSelectedSizeNext);
                    mPaint.setColor(unSelectedColorNext);
                }
                // Metrics must be re-read after setTextSize, because the baseline depends on the
                // new size.
                fmi = mPaint.getFontMetricsInt();
                baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
                drawOtherText(canvas, i, -1);
                i++;
            }
            i = 1;
            // Same walk to the right, up to the end of the list.
            while ((selectedIndex + i) < mDataList.size()) {
                if (i == 1) {
                    mPaint.setTextSize(unSelectedSizeFirst);
                    mPaint.setColor(unSelectedColorFirst);
                } else {
                    mPaint.setTextSize(unSelectedSizeNext);
                    mPaint.setColor(unSelectedColorNext);
                }
                fmi = mPaint.getFontMetricsInt();
                baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
                drawOtherText(canvas, i, 1);
                i++;
            }
            // The tip text is drawn with whatever size and colour the paint last had, which is the
            // style of the last label drawn, or the selected style when the selection has no
            // neighbours.
            if (isShowTip) {
                float lineY = mViewHeight - bottomHeight / 2;
                float selectTipBaseLine = (float) (lineY - (fmi.bottom / 2.0 + fmi.top / 2.0));
                canvas.drawText(mDataList.get(selectedIndex).getTip(), mViewWidth / 2.0f, selectTipBaseLine, mPaint);
                float textWidth = mPaint.measureText(mDataList.get(selectedIndex).getTip());
                // Two rules fill the row on either side of the tip, leaving a gap exactly as wide
                // as the measured tip text.
                canvas.drawLine(0, mViewHeight - bottomHeight / 2, (mViewWidth - textWidth) / 2.0f, mViewHeight - bottomHeight / 2, mPaint);
                canvas.drawLine((mViewWidth + textWidth) / 2.0f, mViewHeight - bottomHeight / 2, mViewWidth, mViewHeight - bottomHeight / 2, mPaint);
            }
        }
    }

    /**
     * type is -1 for the left side and +1 for the right, and position is the distance in labels;
     * with width 1080 and labelWidth 180, type -1 and position 2 draw item selectedIndex-2 at x =
     * 540 - 360 = 180, plus offset.
     */
    private void drawOtherText(Canvas canvas, int position, int type) {
        float x = (float) (mViewWidth / 2.0 + labelWidth * type * position);
        canvas.drawText(mDataList.get(selectedIndex + type * position).getData(), offset + x, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data every event is ignored, but true is still returned, so the view keeps
        // receiving the gesture.
        if (mListSize > 0) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops any running glide or tap animation, and offset restarts at
                    // 0, discarding any unfinished shift without changing selectedIndex.
                    mHandler.removeMessages(MSG_UPDATE_BY_SPEED);
                    mHandler.removeMessages(MSG_UPDATE_BY_DISTANCE);
                    offset = 0;
                    moveSpanOut = false;
                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();
                    Log.i("tom", "=offset=" + offset + "=mTouchDownX==" + mTouchDownX);
                    // One tracker is reused across moves and released on UP or CANCEL.
                    if (vTracker == null) {
                        vTracker = VelocityTracker.obtain();
                    } else {
                        vTracker.clear();
                    }
                    vTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // offset follows the finger horizontally from the DOWN point; vertical
                    // movement only counts toward the tap threshold.
                    offset = event.getX() - mTouchDownX;
                    float yOffset = event.getY() - mTouchDownY;
                    if ((Math.abs(offset) > MOVE_SPAN) || (Math.abs(yOffset) > MOVE_SPAN)) {
                        moveSpanOut = true;
                    }
                    vTracker.addMovement(event);// 添加新的点的轨迹
                    // A unit of 1 ms makes getXVelocity return pixels per millisecond, which the
                    // fling step multiplies by its 10 ms tick.
                    vTracker.computeCurrentVelocity(1);// 计算
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("tom", "=vTracker.getXVelocity()=" + vTracker.getXVelocity());
                    // toX is how far the row must shift to bring the tapped point to the centre;
                    // with width 1080, a tap at x 700 gives -160, which pulls the right-hand items
                    // left.
                    if (!moveSpanOut) {
                        float toX = mViewWidth / 2.0f - event.getX();
                        // At either end of the list, a tap toward a neighbour that does not exist
                        // becomes a zero move, so the animation ends at once and the index stays.
                        if (toX < 0 && selectedIndex == mListSize - 1) {// 已经是选中的左侧滑动到右侧
                            toX = 0;
                        } else if (toX > 0 && selectedIndex == 0) {
                            toX = 0;
                        }

                        Log.i("tom", "==moveSpanOut==" + moveSpanOut);
                        // The target travels in the message's Bundle under "distan", and the
                        // handler copies it into each follow-up message.
                        Message msg = mHandler.obtainMessage(MSG_UPDATE_BY_DISTANCE);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("distan", toX);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        // The glide starts from the release position with the velocity last
                        // computed during ACTION_MOVE.
                        offset = event.getX() - this.mTouchDownX;
                        float xSpeed = vTracker.getXVelocity();// 计算速度，可以根据速度不同，让滑动过程有阻力感
                        Message msg = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("xSpeed", xSpeed);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                    // The velocity now travels in the handler's messages, so the tracker is no
                    // longer needed.
                    vTracker.recycle();
                    vTracker = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture snaps straight to the nearest label from the current
                    // offset, with no animation.
                    calResult();
                    invalidate();
                    if (vTracker != null) {
                        vTracker.recycle();
                        vTracker = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Runs both release animations on the Looper the Handler was bound to at creation; each
     * message carries its parameter in a Bundle and posts a fresh message 10 ms later until the
     * motion ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BY_SPEED:
                    float xSpeed = msg.getData().getFloat("xSpeed");
                    // Below 0.5 px/ms the glide stops and snaps to a label.
                    if (Math.abs(xSpeed) < 0.5)// 通过速度计算滑行的距离
                    {
                        calResult();
                    } else {
                        Log.i("tom", "handleMessage=offset=" + offset);
                        // Each 10 ms tick moves offset by speed × 10, then the speed drops by 5%;
                        // a start of 3 px/ms moves 30 px, then 28.5 px, and falls under 0.5 after
                        // about 35 ticks.
                        offset += xSpeed * 10;
                        Message newMsg = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
                        Bundle bundle = new Bundle();
                        xSpeed = xSpeed * 0.95f;
                        bundle.putFloat("xSpeed", xSpeed);
                        newMsg.setData(bundle);
                        mHandler.sendMessageDelayed(newMsg, 10);
                    }
                    invalidate();
                    break;
                // Tap animation. offset starts at 0 from DOWN and moves 10% of distance every 10 ms,
                // so it reaches distance in about ten steps, then snaps.
                case MSG_UPDATE_BY_DISTANCE:
                    float distance = msg.getData().getFloat("distan");
                    // Magnitudes are compared, so this works in both directions; a zero distance
                    // finishes on the first message.
                    if (Math.abs(offset) >= Math.abs(distance)) {
                        offset = distance;
                        calResult();
                    } else {
                        Log.i("tom", "handleMessage=offset=" + offset);
                        offset += distance * 0.1f;
                        Message newMsg = mHandler.obtainMessage(MSG_UPDATE_BY_DISTANCE);
                        Bundle bundle = new Bundle();
                        bundle.putFloat("distan", distance);
                        newMsg.setData(bundle);
                        mHandler.sendMessageDelayed(newMsg, 10);
                    }
                    invalidate();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Turns offset into whole label steps, rounded to the nearest step: the truncated count gains
     * one when the remainder exceeds half a label. A positive offset lowers the index and a
     * negative one raises it, clamped to the list. With labelWidth 180, an offset of 300 gives
     * count 1 and remainder 120 > 90, so the index moves back two; an offset of -400 gives count 2
     * and remainder -40, so it moves forward two. The listener is told even if the index is
     * unchanged.
     */
    public void calResult() {
        int moveWidthCount = Math.abs((int) (offset / labelWidth));
        // A float % keeps the sign of offset, hence the abs below; labelWidth / 2 is integer
        // division.
        float moveOffset = offset % labelWidth;
        if (Math.abs(moveOffset) > (labelWidth / 2)) {
            moveWidthCount++;
            if (offset > 0) {
                selectedIndex -= moveWidthCount;
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                }
            } else {
                selectedIndex += moveWidthCount;
                if (selectedIndex >= mDataList.size() - 1) {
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
                if (selectedIndex >= mDataList.size() - 1) {
                    selectedIndex = mDataList.size() - 1;
                }
            }
        }
        offset = 0;
        performSelect();
    }

    /**
     * With no explicit index the last item is selected; an empty list gives -1, while mListSize of
     * 0 keeps drawing and touch handling off.
     */
    public void setData(List<CenterPicker> datas) {
        // The list is held by reference and mListSize is captured here, so call setData again
        // after changing the list's size.
        this.mDataList = datas;
        mListSize = mDataList.size();
        selectedIndex = datas.size() - 1;
        invalidate();
    }

    /**
     * The index is stored as given and must lie within the list.
     */
    public void setData(List<CenterPicker> datas, int selectedIndex) {
        this.mDataList = datas;
        mListSize = mDataList.size();
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Called from calResult; setData and setSelectedIndex do not notify the listener.
     */
    private void performSelect() {
        if (mSelectListener != null) {
            mSelectListener.onSelect(mDataList.get(selectedIndex));
        }
    }

    public interface onSelectListener {
        void onSelect(CenterPicker item);
    }

    private onSelectListener mSelectListener;

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * There is no invalidate here, so the new colour appears on the next redraw.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Redraws at the new index without notifying the listener; the value must lie within the list.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public int getLabelWidth() {
        return labelWidth;
    }

    /**
     * Takes pixels, unlike the dp default converted in the constructors, and does not trigger a
     * redraw.
     */
    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }
}
