/*
 * Builds a small centered spinner dialog entirely in code: a rounded, translucent dark panel with
 * an indeterminate progress bar and, only when the message is non-empty, a white line of text
 * beneath it.
 */
package com.peldevo.baseapp.core.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时显示的等待对话框：转圈加可选的提示文字，返回键可取消
 */
public class WaitProgressDialog extends Dialog {

	private String mMessage;

	public WaitProgressDialog(Context context, String message) {
		super(context);
		mMessage = message;
		// Back dismisses the dialog, but a tap outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content is set, so this call
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			// A transparent window background lets only the rounded panel show.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		int pad = dp(20);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// ARGB 0xcc000000 is black at about 80 percent opacity.
		bg.setColor(0xcc000000);
		bg.setCornerRadius(dp(8));
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new LinearLayout.LayoutParams(dp(40),
				dp(40)));

		if (!TextUtils.isEmpty(mMessage)) {
			TextView tvMsg = new TextView(getContext());
			tvMsg.setText(mMessage);
			tvMsg.setTextColor(Color.WHITE);
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvMsg.setPadding(0, dp(10), 0, 0);
			layout.addView(tvMsg, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		setContentView(layout);
	}

	private int dp(int value) {
		// Converts dp to pixels and adds 0.5 so the cast rounds to nearest: at density 1.33,
		// dp(20) gives 26.6 + 0.5 = 27.1, which is cast to 27.
		return (int) (value
				* getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
