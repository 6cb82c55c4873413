/*
 * Stand-in replacement of the Android-PickerView TimePopupWindow, written for this project.
 * A bottom popup with year, month and day NumberPickers (views built in code); 确定 hands the
 * chosen Date to the listener, 取消 just closes it.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final View cancelButton;
	private final Calendar calendar = Calendar.getInstance();
	private OnTimeSelectListener timeSelectListener;

	/**
	 * The type is ignored and the pickers are always year, month and day. The library's
	 * TimePopupWindow has more types, including ones with hours and minutes, and shows the wheels
	 * that the type asks for.
	 */
	public TimePopupWindow(Context context, Type type) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);

		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		cancelButton = button(context, "取消", density);
		View submit = button(context, "确定", density);
		View space = new View(context);
		bar.addView(cancelButton);
		bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
		bar.addView(submit);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		yearPicker = picker(context, wheels, "年", START_YEAR, END_YEAR);
		monthPicker = picker(context, wheels, "月", 1, 12);
		dayPicker = picker(context, wheels, "日", 1, 31);
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(fitDays);
		monthPicker.setOnValueChangedListener(fitDays);

		cancelButton.setOnClickListener(this);
		submit.setOnClickListener(this);
		setContentView(root);
		setTime(new Date());
	}

	private static TextView button(Context context, String text, float density) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.rgb(0x05, 0x7D, 0xFF));
		button.setTextSize(16);
		int pad = (int) (12 * density);
		button.setPadding(pad, pad, pad, pad);
		return button;
	}

	private static NumberPicker picker(Context context, LinearLayout row, String label, int min,
			int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		row.addView(picker);
		TextView text = new TextView(context);
		text.setText(label);
		text.setTextColor(Color.BLACK);
		row.addView(text);
		return picker;
	}

	private void fitDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayPicker.setMaxValue(days);
	}

	/** Shows the given date on the pickers (today for null). */
	public void setTime(Date date) {
		calendar.setTime(date == null ? new Date() : date);
		int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
		yearPicker.setValue(year);
		monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
		fitDayRange();
		dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/** Shows the popup opened on the given date. */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setTime(date);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v != cancelButton && timeSelectListener != null) {
			Calendar chosen = (Calendar) calendar.clone();
			chosen.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
			timeSelectListener.onTimeSelect(chosen.getTime());
		}
		dismiss();
	}
}
