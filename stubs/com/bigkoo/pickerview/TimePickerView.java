// Stand-in for Android-PickerView's TimePickerView (3.x Builder): a dialog with the framework's date picker
// (and time picker for YEAR_MONTH_DAY_HOUR_MIN) that hands the chosen time to the listener on submit. The
// framework pickers show their own labels and scroll as they do, so content size, labels and cyclic are
// taken and not used.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOUR_MIN
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private Type type;
		private String cancelText;
		private String submitText;
		private String titleText;
		private int titleSize;
		private int titleColor;
		private int submitColor;
		private int cancelColor;
		private boolean outSideCancelable;
		private Calendar date;
		private Calendar startDate;
		private Calendar endDate;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setType(Type type) {
			this.type = type;
			return this;
		}

		public Builder setCancelText(String cancelText) {
			this.cancelText = cancelText;
			return this;
		}

		public Builder setSubmitText(String submitText) {
			this.submitText = submitText;
			return this;
		}

		public Builder setContentSize(int contentSize) {
			return this;
		}

		public Builder setTitleSize(int titleSize) {
			this.titleSize = titleSize;
			return this;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setOutSideCancelable(boolean outSideCancelable) {
			this.outSideCancelable = outSideCancelable;
			return this;
		}

		public Builder isCyclic(boolean cyclic) {
			return this;
		}

		public Builder setTitleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder setSubmitColor(int submitColor) {
			this.submitColor = submitColor;
			return this;
		}

		public Builder setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
			return this;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private final Builder b;

	private TimePickerView(Builder builder) {
		b = builder;
	}

	public void show() {
		Calendar c = b.date;
		LinearLayout layout = new LinearLayout(b.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(b.context);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		datePicker.setMaxDate(b.endDate.getTimeInMillis());
		// 日期选择器按天算, 从起始那天的零点起
		Calendar min = (Calendar) b.startDate.clone();
		min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		min.set(Calendar.MILLISECOND, 0);
		datePicker.setMinDate(min.getTimeInMillis());
		layout.addView(datePicker);
		final TimePicker timePicker;
		if (b.type == Type.YEAR_MONTH_DAY_HOUR_MIN) {
			timePicker = new TimePicker(b.context);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
			layout.addView(timePicker);
		} else {
			timePicker = null;
		}
		TextView title = new TextView(b.context);
		title.setText(b.titleText);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
		title.setTextColor(b.titleColor);
		title.setPadding(24, 24, 24, 24);

		final AlertDialog dialog = new AlertDialog.Builder(b.context)
				.setCustomTitle(title)
				.setView(layout)
				.setNegativeButton(b.cancelText, null)
				.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, b.submitText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Calendar chosen = Calendar.getInstance();
				chosen.clear();
				chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker != null ? timePicker.getCurrentHour() : 0,
						timePicker != null ? timePicker.getCurrentMinute() : 0, 0);
				b.listener.onTimeSelect(chosen.getTime(), dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			}
		});
		dialog.setCanceledOnTouchOutside(b.outSideCancelable);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(b.submitColor);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
	}
}
