/*
 * Login screen. A user whose stored login flag is set skips straight to MainActivity; otherwise
 * the form collects a phone number and password. The password is MD5-hashed before it is sent, and
 * loginHttp handles the reply. On success it parses the user from returnObject and stores the
 * user, login flag, phone and hashed password under the user's id, then opens the main screen. On
 * failure it shows the server's message.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 登录界面
 */
public class LoginActivity extends ABaseActivity implements View.OnClickListener {
	private final String TAG = "LoginActivity";

	private EditText etvPhone;
	private EditText etvPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserModel user = AppPreferences.getUser();
		// 已登录的用户直接进入主页
		if (user != null && AppPreferences.getLoginSuccess(user.getUserId())) {
			// Returning before setContentView skips all view setup. The view fields stay null, but
			// startMain has already finished this activity, so no click can reach onClick.
			startMain();
			return;
		}
		setContentView(R.layout.activity_login);
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText("登录");
		etvPhone = (EditText) findViewById(R.id.etv_phone_login);
		etvPwd = (EditText) findViewById(R.id.etv_pwd_login);
		if (user != null) {
			// Pre-fills the phone number last saved for the stored user.
			etvPhone.setText(AppPreferences.getPhone(user.getUserId()));
		}
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.txt_register).setOnClickListener(this);
		findViewById(R.id.txt_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String phone = etvPhone.getText().toString();
			String pwd = etvPwd.getText().toString();
			// Only emptiness is checked. When both fields are empty, the phone prompt wins.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.show(this, "请输入手机号");
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtils.show(this, "请输入密码");
			} else {
				login(phone, pwd);
			}
			break;
		case R.id.txt_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.txt_forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}
	}

	private void login(String phone, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("telephone", phone);
		// The server receives the 32-character lowercase MD5 hex of the password, never the typed
		// text.
		map.put("password", MD5Util.MD5(pwd));
		loginHttp.PreparWork();
		LoginAndRegisterBean.getLoginAndRegisterBean(this).userLoginByPhone(loginHttp, map);
	}

	/**
	 * Created along with the activity object and reused for every login attempt.
	 */
	BaseAsyncHttpResponseHandler loginHttp = new BaseAsyncHttpResponseHandler(TAG, this) {

		@Override
		public void failureDo(String response) {
			Map<String, String> responMap = JSONUtils.parseKeyAndValueToMap(response);
			// Falls back to the raw response text when parsing yields no map.
			ToastUtils.show(LoginActivity.this, responMap == null ? response : responMap.get("returnObject"));
		}

		@Override
		public void successDo(String response, Map<String, String> responMap) {
			PaserJson<UserModel> pJson = new PaserJson<UserModel>();
			UserModel userModel = pJson.getBean(responMap.get("returnObject"), UserModel.class);
			// A successful reply without a parsable user is treated as a failure, and nothing is
			// stored.
			if (userModel == null) {
				ToastUtils.show(LoginActivity.this, "登录失败");
				return;
			}
			// 登录成功后记录用户信息、手机号和密码
			AppPreferences.setUser(userModel);
			AppPreferences.setLoginSuccess(userModel.getUserId(), true);
			// The fields are read again when the reply arrives, so the stored phone is whatever
			// the field holds at that moment.
			AppPreferences.setPhone(userModel.getUserId(), etvPhone.getText().toString());
			AppPreferences.setPwd(userModel.getUserId(), MD5Util.MD5(etvPwd.getText().toString()));
			startMain();
		}
	};

	/**
	 * Finishing removes the login screen from the back stack, so Back from the main screen does
	 * not return here.
	 */
	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * These overrides only satisfy the abstract base; this screen never swaps fragments.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
	}
}
