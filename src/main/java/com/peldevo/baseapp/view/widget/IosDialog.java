/*
 * Two-button prompt dialog built in code. builder() creates every view with the title, message and
 * buttons hidden. The setters fill in text and set show flags, and show() turns the flags into
 * visibility before opening the dialog. So any setter must come after builder(), and only the
 * parts set before show() appear. Every button click runs its listener and then closes the dialog.
 */
package com.peldevo.baseapp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 仿iOS样式的提示对话框：标题、内容、左右两个按钮，先调用builder()再设置内容，最后show()
 */
public class IosDialog {

	private static final int COLOR_BUTTON = 0xff037bff;
	private static final int COLOR_LINE = 0xffc9c9c9;
	private static final int COLOR_TEXT = 0xff333333;

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private View line_buttons;
	private TextView btn_pos;
	private View line_middle;
	private TextView btn_neg;

	/**
	 * These flags are read only in setLayout(), so changes made after show() do not change
	 * visibility until show() is called again.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public IosDialog(Context context) {
		this.context = context;
	}

	/**
	 * 创建对话框的界面
	 */
	public IosDialog builder() {
		lLayout_bg = new LinearLayout(context);
		lLayout_bg.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		lLayout_bg.setBackgroundDrawable(bg);

		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txt_title.setTypeface(Typeface.DEFAULT_BOLD);
		txt_title.setPadding(dp(15), dp(15), dp(15), 0);
		txt_title.setVisibility(View.GONE);
		lLayout_bg.addView(txt_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		txt_msg = new TextView(context);
		txt_msg.setGravity(Gravity.CENTER);
		txt_msg.setTextColor(COLOR_TEXT);
		txt_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt_msg.setPadding(dp(15), dp(15), dp(15), dp(15));
		txt_msg.setVisibility(View.GONE);
		lLayout_bg.addView(txt_msg, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		line_buttons = new View(context);
		line_buttons.setBackgroundColor(COLOR_LINE);
		lLayout_bg.addView(line_buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btn_pos = makeButton();
		// Width 0 with weight 1 makes the visible buttons share the row equally. A lone visible
		// button fills the whole row, because GONE views take no space.
		buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, dp(44), 1));
		line_middle = new View(context);
		line_middle.setBackgroundColor(COLOR_LINE);
		buttons.addView(line_middle, new LinearLayout.LayoutParams(1,
				ViewGroup.LayoutParams.MATCH_PARENT));
		btn_neg = makeButton();
		buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, dp(44), 1));
		lLayout_bg.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lLayout_bg);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets the rounded white layout show without the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog is 80 % of the screen width, for example 864 px on a 1080 px screen.
			lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		return this;
	}

	public IosDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public IosDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * 内容为HTML文本
	 */
	public IosDialog setHtml(String html) {
		showMsg = true;
		// A null html is treated as an empty string, and the message still counts as shown.
		txt_msg.setText(Html.fromHtml(html == null ? "" : html));
		return this;
	}

	/**
	 * 设置内容文字的对齐方式(Gravity)
	 */
	public IosDialog setMsgTextView(int gravity) {
		// Replaces the CENTER gravity set in builder(), for example Gravity.LEFT for long text.
		txt_msg.setGravity(gravity);
		return this;
	}

	/**
	 * 左边的按钮，点击后执行listener并关闭对话框
	 */
	public IosDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPosBtn = true;
		setButton(btn_pos, text, listener);
		return this;
	}

	/**
	 * 右边的按钮，点击后执行listener并关闭对话框
	 */
	public IosDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, listener);
		return this;
	}

	private void setButton(TextView button, String text,
			final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the button then only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	private void setLayout() {
		txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider between the buttons appears only when both are shown. The line above the
		// buttons is never hidden.
		line_middle.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE
				: View.GONE);
	}

	public void show() {
		setLayout();
		dialog.show();
	}

	private TextView makeButton() {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(COLOR_BUTTON);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setClickable(true);
		button.setVisibility(View.GONE);
		return button;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 2, dp(15) = 30 + 0.5, which truncates to 30.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
