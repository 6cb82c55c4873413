/*
 * Drives the registration screen against the test server behind server and api, and judges each
 * outcome by the toasts, AppPreferences, the next started activity and a direct loginByPhone call.
 * Most tests open the screen from LoginActivity's register link and request an SMS code with
 * getCode first, so the form is always checked with the phone field already locked. fill always
 * ends by clicking the submit button.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	/** opens the screen from the login screen's 注册新用户 */
	private RegisterActivity open() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.txt_register).performClick();
		// The click only records this intent, and building RegisterActivity from it keeps whatever
		// extras LoginActivity added.
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	private static void fill(RegisterActivity reg, String code, String pwd, String confirm, boolean agree) {
		((EditText) reg.findViewById(R.id.etv_verificode)).setText(code);
		((EditText) reg.findViewById(R.id.etv_pwd)).setText(pwd);
		((EditText) reg.findViewById(R.id.etv_confirm_pwd)).setText(confirm);
		((CheckBox) reg.findViewById(R.id.check_protocol)).setChecked(agree);
		reg.findViewById(R.id.btn_telphone_next).performClick();
	}

	private static String clickRegisterAndToast(RegisterActivity reg, String code, String pwd, String confirm,
			boolean agree) throws Exception {
		// Clearing the toasts first means the wait ends only on a toast from this submit; a toast
		// left from an earlier call would end it at once with stale text.
		ShadowToast.reset();
		fill(reg, code, pwd, confirm, agree);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void getCode(RegisterActivity reg, String phone) throws Exception {
		((EditText) reg.findViewById(R.id.etv_phone_register)).setText(phone);
		reg.findViewById(R.id.txt_get_verificode).performClick();
		// The recorded code shows that the request reached the server, and the disabled phone
		// field shows that the screen has handled the reply.
		waitFor(() -> server.lastSmsCode(phone) != null && !reg.findViewById(R.id.etv_phone_register).isEnabled());
	}

	@Test
	public void registersWithTheSmsCodeAndThenLogsIn() throws Exception {
		String phone = newPhone();
		RegisterActivity reg = open();
		getCode(reg, phone);
		// This is the code the server recorded for this number, so every check passes and the
		// screen finishes itself.
		fill(reg, server.lastSmsCode(phone), "secret1", "secret1", true);
		waitFor(reg::isFinishing);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, AppPreferences.getUser().getTelephone());
		assertEquals(com.peldevo.baseapp.utils.MD5Util.MD5("secret1"), AppPreferences.getPwd(AppPreferences.getUser().getUserId()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// The account must also exist on the server: logging in with the same MD5 password must
		// give "200".
		assertEquals("200", api("POST", "loginByPhone", "telephone", phone, "password",
				com.peldevo.baseapp.utils.MD5Util.MD5("secret1")).get("responseCode"));
	}

	@Test
	public void leavingDuringTheCountdownEndsIt() throws Exception {
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
		getCode(reg.get(), newPhone());
		reg.pause().stop().destroy();
		ForgetPwdActivityTest.assertTimerCancelled(reg.get());
	}

	@Test
	public void checksTheFormBeforeSending() throws Exception {
		RegisterActivity reg = open();
		getCode(reg, newPhone());
		// Each submit breaks exactly one rule: "123" has 3 characters against 4, "12345" has 5
		// against 6, and "sec" is a 3-character confirmation. The first submit leaves only the
		// agreement unticked.
		assertEquals("请同意用户协议", clickRegisterAndToast(reg, "123456", "secret1", "secret1", false));
		assertEquals("验证码不能小于4位", clickRegisterAndToast(reg, "123", "secret1", "secret1", true));
		assertEquals("密码不能小于6位", clickRegisterAndToast(reg, "123456", "12345", "12345", true));
		assertEquals("确认密码不能小于6位", clickRegisterAndToast(reg, "123456", "secret1", "sec", true));
		assertEquals("两次输入密码不一致", clickRegisterAndToast(reg, "123456", "secret1", "secret2", true));
		assertNull(AppPreferences.getUser());
	}

	@Test
	public void wrongCodeShowsTheServersMessage() throws Exception {
		String phone = newPhone();
		RegisterActivity reg = open();
		getCode(reg, phone);
		// This code cannot match: 111111 is sent if the server sent 000000, and 000000 otherwise.
		String wrong = server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
		assertEquals("验证码错误", clickRegisterAndToast(reg, wrong, "secret1", "secret1", true));
		assertNull(AppPreferences.getUser());
	}

	@Test
	public void invalidPhoneIsNotSent() throws Exception {
		RegisterActivity reg = open();
		((EditText) reg.findViewById(R.id.etv_phone_register)).setText("12345");
		reg.findViewById(R.id.txt_get_verificode).performClick();
		assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastSmsCode("12345"));
	}

	@Test
	public void protocolLinkOpensTheUserAgreement() throws Exception {
		RegisterActivity reg = open();
		reg.findViewById(R.id.tv_protocol).performClick();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
		String text = screenText(protocol);
		assertTrue(text.contains("注册协议"));
		assertTrue(text.contains(protocol.getString(R.string.protocol_content)));
	}
}
