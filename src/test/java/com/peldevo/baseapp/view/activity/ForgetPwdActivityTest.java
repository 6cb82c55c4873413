/*
 * Resets a password through ForgetPwdActivity, opened from the login screen, and checks the result
 * by logging in again. reset enters the phone, requests a code, reads the code the server sent
 * through server.lastSmsCode, and submits the form with that code or a different one. logIn fills
 * and submits the login form. Both clear Robolectric's latest toast first and wait for a new one,
 * so each assertion reads the message of its own step.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdActivityTest extends AppTestBase {

	/** opens the screen from the login screen's 忘记密码, gets the code and sends the form */
	private ForgetPwdActivity reset(String phone, boolean rightCode, String pwd) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.txt_forget_pwd).performClick();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) forget.findViewById(R.id.etv_phone_register)).setText(phone);
		forget.findViewById(R.id.txt_get_verificode).performClick();
		// The code is ready once the server has recorded one for the phone and the screen has
		// disabled the phone field.
		waitFor(() -> server.lastSmsCode(phone) != null && !forget.findViewById(R.id.etv_phone_register).isEnabled());
		String sent = server.lastSmsCode(phone);
		((EditText) forget.findViewById(R.id.etv_verificode)).setText(rightCode ? sent : sent.equals("000000") ? "111111" : "000000");
		((EditText) forget.findViewById(R.id.etv_pwd)).setText(pwd);
		((EditText) forget.findViewById(R.id.etv_confirm_pwd)).setText(pwd);
		// Clearing toasts first lets the wait below see only the reply to this submit.
		ShadowToast.reset();
		forget.findViewById(R.id.btn_telphone_next).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return forget;
	}

	private static LoginActivity logIn(String phone, String pwd) throws Exception {
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etv_phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.etv_pwd_login)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen and a failed one shows a toast; either ends the
		// wait.
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	@Test
	public void resetsThePasswordAndLogsInWithTheNewOne() throws Exception {
		String phone = newPhone();
		String userId = newUser(phone, "secret1").getUserId();
		ForgetPwdActivity forget = reset(phone, true, "newpass2");

		assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
		// A reset also stores the user and the MD5 of the new password, as a login would.
		assertEquals(userId, AppPreferences.getUser().getUserId());
		assertEquals(MD5Util.MD5("newpass2"), AppPreferences.getPwd(userId));
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the login screen it opens goes on to the main screen with the stored user
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Clearing the stored user makes the next login screen wait for its form instead of moving
		// on with the stored user.
		AppPreferences.setUser(null);
		logIn(phone, "secret1");
		// The old password is now refused.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		LoginActivity login = logIn(phone, "newpass2");
		assertEquals(userId, AppPreferences.getUser().getUserId());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** the screen's countdown timer takes no more tasks: it was cancelled, and its thread ends */
	static void assertTimerCancelled(Object screen) throws Exception {
		// getDeclaredField looks only in the screen's own class, so the timer field has to be
		// declared there, not in a superclass.
		Field timer = screen.getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled or its
		// thread has ended; scheduling without an exception fails the assertion.
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(screen)).schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void leavingDuringTheCountdownEndsIt() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1");
		ActivityController<ForgetPwdActivity> forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
		((EditText) forget.get().findViewById(R.id.etv_phone_register)).setText(phone);
		forget.get().findViewById(R.id.txt_get_verificode).performClick();
		// While the countdown runs, the code button shows the remaining seconds ending in 秒.
		waitFor(() -> text(forget.get(), R.id.txt_get_verificode).endsWith("秒"));
		// Leaves with left_btn, then runs the lifecycle through destroy before checking the timer.
		forget.get().findViewById(R.id.left_btn).performClick();
		forget.pause().stop().destroy();
		assertTimerCancelled(forget.get());
	}

	@Test
	public void unknownPhoneShowsTheServersMessage() throws Exception {
		// The phone was never registered; the server still records a code, which reset waits for,
		// and then refuses the submit.
		reset(newPhone(), true, "newpass2");
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		// A refused reset stores no user.
		assertNull(AppPreferences.getUser());
	}

	@Test
	public void wrongCodeKeepsTheOldPassword() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1");
		reset(phone, false, "newpass2");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The old password still logs in.
		logIn(phone, "secret1");
		assertEquals(phone, AppPreferences.getUser().getTelephone());
	}
}
