package com.dortemex.guardiancloud.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.DataTodo;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

/**
 * Month calendar of a member's to-dos (todolist table): days with a to-do are marked with "•",
 * the selected day's to-dos are listed below the month. "‹" and "›" change the month.
 */
public class CalendarView extends LinearLayout {
	private static final String TAG = "CalendarView";
	private static final String WEEK_DAYS = "日一二三四五六";
	private static final int TYPE_ONCE = 0;

	private final int mFirstDayOfWeek;
	private final boolean mShowWeekNumber;
	private final int mShownWeekCount;
	private final int mFocusedColor, mUnfocusedColor, mSelectedWeekColor, mWeekNumberColor;

	private final TextView mMonthTxt;
	private final LinearLayout mWeeks;
	private final TextView mTodoTxt;
	private final Calendar mMonth = Calendar.getInstance();
	private final Calendar mSelected = Calendar.getInstance();
	private MemberBean mMemberBean;
	private final List<DataTodo> mTodos = new ArrayList<DataTodo>();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
		mFirstDayOfWeek = a.getInt(R.styleable.CalendarView_firstDayOfWeek, Calendar.SUNDAY);
		mShowWeekNumber = a.getBoolean(R.styleable.CalendarView_showWeekNumber, false);
		mShownWeekCount = a.getInt(R.styleable.CalendarView_shownWeekCount, 6);
		mFocusedColor = a.getColor(R.styleable.CalendarView_focusedMonthDateColor, Color.BLACK);
		mUnfocusedColor = a.getColor(R.styleable.CalendarView_unfocusedMonthDateColor, Color.LTGRAY);
		mSelectedWeekColor = a.getColor(R.styleable.CalendarView_selectedWeekBackgroundColor, 0x3300A0E9);
		mWeekNumberColor = a.getColor(R.styleable.CalendarView_weekNumberColor, Color.GRAY);
		a.recycle();

		LinearLayout title = new LinearLayout(context);
		TextView prev = cell("‹", mFocusedColor);
		mMonthTxt = cell("", mFocusedColor);
		TextView next = cell("›", mFocusedColor);
		title.addView(prev, weight());
		title.addView(mMonthTxt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
		title.addView(next, weight());
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		addView(title);

		LinearLayout header = new LinearLayout(context);
		if (mShowWeekNumber) {
			header.addView(cell("", mWeekNumberColor), weight());
		}
		for (int i = 0; i < 7; i++) {
			int day = (mFirstDayOfWeek - 1 + i) % 7;
			header.addView(cell(WEEK_DAYS.substring(day, day + 1), mFocusedColor), weight());
		}
		addView(header);

		mWeeks = new LinearLayout(context);
		mWeeks.setOrientation(VERTICAL);
		addView(mWeeks);
		mTodoTxt = new TextView(context);
		mTodoTxt.setPadding(16, 16, 16, 16);
		addView(mTodoTxt);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	public void setMemberBean(MemberBean memberBean) {
		mMemberBean = memberBean;
	}

	/** Reloads the member's to-dos and redraws the month and the selected day's list. */
	public void invalidateList() {
		mTodos.clear();
		if (mMemberBean != null) {
			Cursor cursor = HealthControl.getInstance().getTodosByDevId(mMemberBean.getDid());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mTodos.add(new DataTodo(cursor));
				}
				cursor.close();
			}
		}
		HealthDayLog.i(TAG, "invalidateList todos=" + mTodos.size());
		showMonth();
	}

	/** Once to-dos fall on their own day, the others on every day from their date on. */
	private List<DataTodo> todosOn(Calendar day) {
		List<DataTodo> list = new ArrayList<DataTodo>();
		Calendar date = Calendar.getInstance();
		for (DataTodo todo : mTodos) {
			date.setTimeInMillis(todo.date);
			boolean sameDay = date.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
			if (sameDay || (todo.daysofweek != TYPE_ONCE && !date.after(day))) {
				list.add(todo);
			}
		}
		return list;
	}

	private void showMonth() {
		mMonthTxt.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
		mWeeks.removeAllViews();
		Calendar day = (Calendar) mMonth.clone();
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7));
		for (int w = 0; w < mShownWeekCount; w++) {
			LinearLayout week = new LinearLayout(getContext());
			if (mShowWeekNumber) {
				week.addView(cell(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)), mWeekNumberColor), weight());
			}
			for (int i = 0; i < 7; i++) {
				final Calendar d = (Calendar) day.clone();
				boolean focused = d.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
				String text = String.valueOf(d.get(Calendar.DAY_OF_MONTH));
				if (!todosOn(d).isEmpty()) {
					text += "•";
				}
				TextView cell = cell(text, focused ? mFocusedColor : mUnfocusedColor);
				if (isSameDay(d, mSelected)) {
					week.setBackgroundColor(mSelectedWeekColor);
					cell.setTextColor(Color.RED);
				}
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelected.setTimeInMillis(d.getTimeInMillis());
						showMonth();
					}
				});
				week.addView(cell, weight());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			mWeeks.addView(week);
		}
		showSelectedDay();
	}

	private void showSelectedDay() {
		StringBuilder sb = new StringBuilder();
		sb.append(mSelected.get(Calendar.MONTH) + 1).append("月").append(mSelected.get(Calendar.DAY_OF_MONTH)).append("日");
		List<DataTodo> list = todosOn(mSelected);
		if (list.isEmpty()) {
			sb.append("\n无待办事项");
		}
		for (DataTodo todo : list) {
			sb.append(String.format("\n%02d:%02d ", todo.hour, todo.minutes));
			sb.append(todo.message == null || todo.message.isEmpty() ? "语音提醒" : todo.message);
		}
		mTodoTxt.setText(sb.toString());
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private TextView cell(String text, int color) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		return tv;
	}

	private static LayoutParams weight() {
		return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}
}
