/*
 * Tests PasswordModifyActivity, opened from the profile screen's 修改密码 entry: send fills the old,
 * new and repeated password fields and clicks confirm, and hint reads the message shown on the
 * screen. Results are checked against the backend by logging in with the MD5 of a password through
 * loginByPhone and reading its responseCode, "200" for success and "500" for a rejected password.
 * One test covers a successful change, one the local field checks that send no request, and one a
 * wrong old password reported by the server.
 */
package com.peldevo.baseapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbelio.healthapp.R;
import com.peldevo.baseapp.AppTestBase;
import com.peldevo.baseapp.model.UserModel;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordModifyActivityTest extends AppTestBase {

	/** opens 修改密码 from the profile screen */
	private static PasswordModifyActivity open() {
		// The password screen is built from the intent the profile screen starts, as in the app.
		ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		info.findViewById(R.id.password_modify).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		return Robolectric.buildActivity(PasswordModifyActivity.class, next).setup().get();
	}

	/**
	 * All three fields are set before the click because the checks read them when confirm is
	 * pressed.
	 */
	private static void send(PasswordModifyActivity screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.new_reply_pwd)).setText(again);
		screen.findViewById(R.id.modify_sure).performClick();
	}

	private static String hint(PasswordModifyActivity screen) {
		return ((TextView) screen.findViewById(R.id.hint)).getText().toString();
	}

	private static String loginCode(UserModel user, String pwd) throws Exception {
		return api("POST", "loginByPhone", "telephone", user.getTelephone(), "password", MD5Util.MD5(pwd))
				.get("responseCode");
	}

	@Test
	public void changesThePasswordOnTheBackend() throws Exception {
		UserModel user = loggedInNewUser();
		PasswordModifyActivity screen = open();
		send(screen, "secret1", "newpass2", "newpass2");
		// The screen finishes only after the server accepts the change, so waiting on isFinishing
		// waits for the reply.
		waitFor(screen::isFinishing);

		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The locally stored password for the user becomes the MD5 of the new one.
		assertEquals(MD5Util.MD5("newpass2"), AppPreferences.getPwd(user.getUserId()));
		assertEquals("200", loginCode(user, "newpass2"));
		assertEquals("500", loginCode(user, "secret1"));
	}

	@Test
	public void checksTheFieldsOnTheScreen() throws Exception {
		UserModel user = loggedInNewUser();
		PasswordModifyActivity screen = open();
		// Each case stops at its own message: an empty new password, "new12" being five
		// characters, then differing repeats; the old password still logs in afterwards.
		send(screen, "secret1", "", "newpass2");
		assertEquals("密码为空，请填写", hint(screen));
		send(screen, "secret1", "new12", "new12");
		assertEquals("密码小于6位", hint(screen));
		send(screen, "secret1", "newpass2", "newpass3");
		assertEquals("输入密码不一致，请重新输入", hint(screen));
		assertTrue(screen.findViewById(R.id.hint).isShown());
		assertEquals("200", loginCode(user, "secret1"));
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() throws Exception {
		UserModel user = loggedInNewUser();
		PasswordModifyActivity screen = open();
		send(screen, "wrong11", "newpass2", "newpass2");
		// The server's rejection text replaces the hint and the screen stays open.
		waitFor(() -> hint(screen).equals("原密码错误"));
		assertFalse(screen.isFinishing());
		assertEquals("200", loginCode(user, "secret1"));
	}
}
