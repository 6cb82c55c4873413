/*
 * Device-binding dialog built entirely in code. builder() must run before setNegativeButton() and
 * show(), because both use the views and the Dialog it creates. The button checks that the trimmed
 * input is not empty and then sends a bind request through DeviceBean. The response handler
 * created in the constructor clears the field and closes the dialog on success. On failure it
 * shows a generic toast, followed by the server's returnObject text when there is one.
 */
package com.peldevo.baseapp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.DeviceBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入设备编号绑定设备的对话框(手动输入型设备)，先调用builder()，最后show()
 */
public class EditDialog {

	private static final String TAG = "EditDialog";

	private Context context;
	private Dialog dialog;
	private EditText etDevice;
	private TextView btnNeg;
	private BaseAsyncHttpResponseHandler bindDeviceHttp;

	public EditDialog(Context context) {
		this.context = context;
		// The handler uses etDevice and dialog, which exist only after builder(), so a response
		// must not arrive before builder() has run.
		bindDeviceHttp = new BaseAsyncHttpResponseHandler(TAG, context) {
			@Override
			public void successDo(String response, Map<String, String> responMap) {
				ToastUtils.show(context, "绑定成功");
				etDevice.setText("");
				dialog.dismiss();
			}

			@Override
			public void failureDo(String str) {
				ToastUtils.show(context, "绑定失败");
				try {
					// A failure body that is not JSON lands in the catch, so only the generic
					// toast appears.
					JSONObject json = new JSONObject(str);
					if (!TextUtils.isEmpty(json.optString("returnObject"))) {
						ToastUtils.show(context, json.getString("returnObject"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public EditDialog builder() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		layout.setBackgroundDrawable(bg);

		TextView title = new TextView(context);
		title.setText("请输入设备编号");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(dp(15), dp(15), dp(15), 0);
		layout.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		etDevice = new EditText(context);
		etDevice.setHint("设备编号");
		etDevice.setSingleLine(true);
		etDevice.setTextColor(0xff333333);
		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		etParams.setMargins(dp(15), dp(15), dp(15), dp(15));
		layout.addView(etDevice, etParams);

		View line = new View(context);
		line.setBackgroundColor(0xffc9c9c9);
		layout.addView(line, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));

		btnNeg = new TextView(context);
		btnNeg.setText("确定");
		btnNeg.setGravity(Gravity.CENTER);
		btnNeg.setTextColor(0xff037bff);
		btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnNeg.setClickable(true);
		layout.addView(btnNeg, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets the layout's rounded white corners show instead
			// of the default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog takes 80 % of the screen width: a 1080 px wide screen gives 864 px.
			lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		return this;
	}

	/**
	 * 绑定按钮：把输入的设备编号绑定到当前用户
	 */
	public EditDialog setNegativeButton(String text) {
		// An empty or null text keeps the default label "确定". Until this method is called, the
		// button has no click listener.
		btnNeg.setText(TextUtils.isEmpty(text) ? "确定" : text);
		btnNeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String device = etDevice.getText().toString().trim();
				if (TextUtils.isEmpty(device)) {
					ToastUtils.show(context, "请输入设备编号");
					return;
				}
				bindDevice(device);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	private void bindDevice(String device) {
		// Requires a logged-in user stored in AppPreferences. The trimmed input is sent as both
		// deviceMac and deviceAlias.
		String userId = AppPreferences.getUser().getUserId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("deviceMac", device);
		data.put("deviceAlias", device);
		// The new name joins the user id and the input, so user u1 and device A1 give u1_A1.
		data.put("deviceNewName", userId + "_" + device);
		bindDeviceHttp.PreparWork();
		DeviceBean.getDeviceBean(context).bindDevice(bindDeviceHttp, data);
	}

	private int dp(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
