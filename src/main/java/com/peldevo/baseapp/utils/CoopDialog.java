/*
 * A two-button confirm dialog whose title and button labels are string resource IDs passed to the
 * constructor. Either button first dismisses the dialog and then calls the matching Setonclk
 * method: cancel for the left button, sure for the right. The callback must therefore be non-null.
 */
package com.peldevo.baseapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbelio.healthapp.R;

public class CoopDialog extends Dialog {

	private Setonclk setonclk;
	private TextView coopDialogTitle;
	private TextView coopCancel;
	private TextView coopSure;
	private int title;
	private int left;
	private int right;

	public CoopDialog(Context context, int title, int left, int right,
			Setonclk setonclk) {
		super(context);
		this.setonclk = setonclk;
		this.title = title;
		this.left = left;
		this.right = right;
		// The back key cannot close this variant, so it ends through a button.
		setCancelable(false);
	}

	public CoopDialog(Context context, int title, int left, int right,
			Setonclk setonclk, boolean back) {
		super(context);
		// back decides whether the back key closes the dialog; a touch outside never does.
		this.setCancelable(back);
		this.setCanceledOnTouchOutside(false);
		this.setonclk = setonclk;
		this.title = title;
		this.left = left;
		this.right = right;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coop_dialog);
		WindowManager m = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080x1920 screen gives a 945x384 dialog.
		p.width = m.getDefaultDisplay().getWidth() * 7 / 8; // 宽度设置为屏幕的7/8
		p.height = m.getDefaultDisplay().getHeight() / 5; // 高度设置为屏幕的1/5
		getWindow().setAttributes(p);

		coopDialogTitle = (TextView) findViewById(R.id.coop_dialog_title);
		// setText with an int treats it as a string resource ID, so each of these must be a valid
		// ID.
		coopDialogTitle.setText(title);
		coopCancel = (TextView) findViewById(R.id.coop_cancel);
		coopCancel.setText(left);
		coopSure = (TextView) findViewById(R.id.coop_sure);
		coopSure.setText(right);
		coopCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				CoopDialog.this.dismiss();
				setonclk.cancel();

			}

		});

		coopSure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				CoopDialog.this.dismiss();
				setonclk.sure();
			}

		});

	}

	public interface Setonclk {
		void sure();

		void cancel();
	}
}
