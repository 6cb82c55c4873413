/*
 * Password-reset screen: the user enters a phone number, requests a verification code, then
 * submits a new password together with that code. A valid number starts a per-second countdown on
 * the get-code label, run on a shared Timer, and sends the code request. The code request's
 * success handler locks the phone field, enables Next and restarts the countdown. Next checks code
 * length, password length and match before posting the MD5 of the password. On success, the
 * returned user is stored in AppPreferences and the login screen opens.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.peldevo.baseapp.api.LoginAndRegisterBean;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPwdActivity extends ABaseActivity implements View.OnClickListener {
	private final String TAG = "ForgetPwdActivity";

	private TextView txtVerifiCode;
	private EditText etvPhone;
	private EditText etvPwd;
	private EditText etvConfirmPwd;
	private EditText etvVerifiCode;
	private Button btnNext;
	private boolean isShowPwd = false;
	private boolean isShowPwd2 = false;
	 /**
	  * One Timer thread runs every countdown task of this screen; onDestroy cancels it, and a
	  * cancelled Timer cannot take new tasks.
	  */
	 private Timer timer = new Timer();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initTitleBar();
		init();
	}

	/**
	 * initTitleBar:初始化标题栏
	 * 
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("忘记密码");
		final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);

	}

	private void init() {
		txtVerifiCode = (TextView) findViewById(R.id.txt_get_verificode);
		txtVerifiCode.setOnClickListener(this);
		
		etvPhone = (EditText) findViewById(R.id.etv_phone_register);
		btnNext = (Button) findViewById(R.id.btn_telphone_next);
		btnNext.setOnClickListener(this);
		etvPwd = (EditText) findViewById(R.id.etv_pwd);
		etvConfirmPwd = (EditText) findViewById(R.id.etv_confirm_pwd);

		etvVerifiCode = (EditText) findViewById(R.id.etv_verificode);
	}


	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {

	}
	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
	
	/**
	 * Countdown length in seconds.
	 */
	public static final int INTERVAL_TIME = 30;
	private ITimeTask task;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_get_verificode:
			String strPhoneStr = etvPhone.getText().toString();
			// The countdown starts as soon as the number passes the check, before the server
			// answers.
			if (!TextUtils.isEmpty(strPhoneStr) && checkPhone(strPhoneStr)) {
				changeState();
				sendVerifiyCode(strPhoneStr);
			} else {
				ToastUtils.show(this, "请输入合法手机号");
			}
			break;
		case R.id.btn_telphone_next:
			String strPhone = etvPhone.getText().toString();
			String strPwd = etvPwd.getText().toString();
			String strConfirmPwd = etvConfirmPwd.getText().toString();
			String strVerifiCode = etvVerifiCode.getText().toString();
			// Checks run in order and only the first failure is shown; e.g. code "123" reports the
			// code rule even if both password fields are empty. The phone number is not re-checked
			// here.
			if (TextUtils.isEmpty(strVerifiCode) || strVerifiCode.length() < 4) {
				ToastUtils.show(this, "验证码不能小于4位");
			} else if (TextUtils.isEmpty(strPwd) || strPwd.length() < 6) {
				ToastUtils.show(this, "密码不能小于6位");
			} else if (TextUtils.isEmpty(strConfirmPwd)
					|| strConfirmPwd.length() < 6) {
				ToastUtils.show(this, "确认密码不能小于6位");
			} else if (!strPwd.equals(strConfirmPwd)) {
				ToastUtils.show(this, "两次输入密码不一致");
			} else {
				forgetPwd(strPwd, strVerifiCode, strPhone);
			}
			break;

		default:
			break;
		}
	}

	private void forgetPwd(String pwd, String verifiCode, String phone) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("telephone", phone);
		// Only the MD5 hash of the new password is sent; phone and code go as typed.
		map.put("password", MD5Util.MD5(pwd));
		map.put("checkCode", verifiCode);
		forgetHttp.PreparWork();
		LoginAndRegisterBean.getLoginAndRegisterBean(ForgetPwdActivity.this)
				.forgetPwd(forgetHttp, map);
	}

	BaseAsyncHttpResponseHandler forgetHttp = new BaseAsyncHttpResponseHandler(
			"ForgetPwdActivity", ForgetPwdActivity.this) {
		@Override
		public void successDo(String response, Map<String, String> responMap) {
			// The reply's "returnObject" is parsed as a user; if that gives null, a failure toast
			// is shown and the screen stays open.
			PaserJson<UserModel> pJson = new PaserJson<UserModel>();
			UserModel userModel = pJson.getBean(
					responMap.get("returnObject"), UserModel.class);
			if (userModel == null) {
				Toast.makeText(ForgetPwdActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
			} else {
				// User, login flag, phone and password hash are stored under the returned user id;
				// the password is read again from the field, so it is whatever the field holds
				// when the reply arrives.
				AppPreferences.setUser(userModel);// 本地保存登录
				AppPreferences.setLoginSuccess(userModel.getUserId(), true);
				AppPreferences.setPhone(userModel.getUserId(),
						userModel.getTelephone());
				AppPreferences.setPwd(userModel.getUserId(), MD5Util.MD5(etvPwd.getText()
						.toString()));
				Toast.makeText(ForgetPwdActivity.this, "找回密码成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent().setClass(ForgetPwdActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}

		@Override
		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils
					.parseKeyAndValueToMap(response);
			ToastUtils.show(ForgetPwdActivity.this,
					responMap.get("returnObject"));

		}
	};

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void sendVerifiyCode(String phone) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("telephone", phone);
		getVerifiCodeHttp.PreparWork();
		LoginAndRegisterBean.getLoginAndRegisterBean(ForgetPwdActivity.this)
				.getVerifiCode(getVerifiCodeHttp, map);
	}

	BaseAsyncHttpResponseHandler getVerifiCodeHttp = new BaseAsyncHttpResponseHandler(
			TAG, ForgetPwdActivity.this) {

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			// Locks the number so the one submitted with Next is the one the code went to, and
			// restarts the countdown from the full interval.
			etvPhone.setEnabled(false);
			btnNext.setEnabled(true);
			changeState();
		}

		@Override
		public void failureDo(String response) {
		}

	};

	private void changeState() {
		// a reply that arrives after the screen closed finds the timer cancelled by onDestroy
		if (isFinishing()) {
			return;
		}
		// Cancelling the old task keeps a single countdown; otherwise two tasks would each count
		// their own interval and take turns overwriting the label.
		if (task != null) {
			task.cancel();
		}
		task = new ITimeTask();
		// First tick after one second, then one tick per second.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private boolean checkPhone(String phone) {
		// Requires a leading 1, a second digit from the class, any third digit and 4 to 8 more
		// digits, so 7 to 11 digits in all; e.g. "13812345678" is 1, 3, 8 followed by eight digits
		// and matches.
		Pattern pattern = Pattern
				.compile("^1[3|4|5|8|7][0-9]\\d{4,8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	private class ITimeTask extends TimerTask {
		private int interval = 0;

		public ITimeTask() {
			this.interval = INTERVAL_TIME;
		}

		@Override
		public void run() {
			// TimerTask.run executes on the Timer thread, so all view changes, including the
			// decrement, happen on the UI thread.
			ForgetPwdActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					interval = interval - 1;
					txtVerifiCode.setText(interval + "秒");
					txtVerifiCode.setClickable(false);
					// Starting from 30, the first tick shows "29秒" and the thirtieth shows "0秒";
					// on the next tick interval is -1, so the label returns to "获取", becomes
					// clickable again, and the phone field is re-enabled.
					if (interval < 0) {
						// 倒计时结束，恢复获取按钮
						etvPhone.setEnabled(true);
						txtVerifiCode.setText("获取");
						txtVerifiCode.setClickable(true);
					}
				}
			});
		}
	}
}
