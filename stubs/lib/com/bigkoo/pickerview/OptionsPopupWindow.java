/*
 * Stand-in replacement of the Android-PickerView OptionsPopupWindow, written for this project.
 * A bottom popup with up to three option lists side by side (NumberPickers, views built in code);
 * when linked, the second list follows the first and the third follows the first two. 确定 hands
 * the three chosen indexes to the listener, 取消 just closes it.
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

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker[] pickers = new NumberPicker[3];
	private final TextView[] labels = new TextView[3];
	private final View cancelButton;
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;
	private ArrayList<ArrayList<ArrayList<String>>> options3Items;
	private boolean linkage;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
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
		bar.addView(cancelButton);
		bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
		bar.addView(submit);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		for (int i = 0; i < 3; i++) {
			pickers[i] = new NumberPicker(context);
			pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// These wheels stop at both ends and cannot be made cyclic, while the library's
			// OptionsPopupWindow offers setCyclic for that.
			pickers[i].setWrapSelectorWheel(false);
			wheels.addView(pickers[i]);
			labels[i] = new TextView(context);
			labels[i].setTextColor(Color.BLACK);
			wheels.addView(labels[i]);
		}
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		pickers[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					fill(1, list2(), 0);
					fill(2, list3(), 0);
				}
			}
		});
		pickers[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (linkage) {
					fill(2, list3(), 0);
				}
			}
		});

		cancelButton.setOnClickListener(this);
		submit.setOnClickListener(this);
		setContentView(root);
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

	/** The second list: the one under the chosen first option when linked, else the first one. */
	private List<String> list2() {
		if (options2Items == null || options2Items.isEmpty()) {
			return null;
		}
		int i = linkage ? pickers[0].getValue() : 0;
		return i < options2Items.size() ? options2Items.get(i) : null;
	}

	/** The third list, chosen the same way by the first two options. */
	private List<String> list3() {
		if (options3Items == null || options3Items.isEmpty()) {
			return null;
		}
		int i = linkage ? pickers[0].getValue() : 0;
		if (i >= options3Items.size() || options3Items.get(i) == null) {
			return null;
		}
		ArrayList<ArrayList<String>> lists = options3Items.get(i);
		int j = linkage ? pickers[1].getValue() : 0;
		return j < lists.size() ? lists.get(j) : null;
	}

	/** Shows the given items on one picker, selecting the given index; an empty list hides it. */
	private void fill(int which, List<String> items, int selected) {
		NumberPicker picker = pickers[which];
		boolean shown = items != null && !items.isEmpty();
		picker.setVisibility(shown ? View.VISIBLE : View.GONE);
		labels[which].setVisibility(shown ? View.VISIBLE : View.GONE);
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		if (!shown) {
			picker.setMaxValue(0);
			return;
		}
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(items.toArray(new String[items.size()]));
		picker.setValue(Math.max(0, Math.min(selected, items.size() - 1)));
	}

	public void setPicker(ArrayList<String> options1Items,
			ArrayList<ArrayList<String>> options2Items,
			ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		this.options3Items = options3Items;
		this.linkage = linkage;
		setSelectOptions(0, 0, 0);
	}

	/** Texts shown after each list, e.g. 省 市 区. */
	public void setLabels(String label1, String label2, String label3) {
		labels[0].setText(label1);
		labels[1].setText(label2);
		labels[2].setText(label3);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		fill(0, options1Items, option1);
		fill(1, list2(), option2);
		fill(2, list3(), option3);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v != cancelButton && optionsSelectListener != null) {
			optionsSelectListener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(),
					pickers[2].getValue());
		}
		dismiss();
	}
}
